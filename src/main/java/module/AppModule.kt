package module

import com.evbelor.base.app.BaseApp

/**
 * A module's start-up, called once from the application's onCreate.
 */
interface AppModule {
    fun onCreate(app: BaseApp)
}
