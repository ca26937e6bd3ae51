package download

import com.evbelor.modulemt53.ui.setting.UpdateFactory
import app.network.NetworkManager2
import app.firmware.FirmwareRepository

object UpdateFactoryProvider {

    /**
     * FileRepository is obtained through getInstance on each call.
     */
    fun getRepository(): FirmwareRepository {
        return FirmwareRepository.getInstance(NetworkManager2.getApiService())
    }

    fun createFactory(): UpdateFactory {
        return UpdateFactory(getRepository())
    }
}
