/*
 * Wires up the firmware update screen: createFactory wraps the repository that getRepository
 * builds on NetworkManager2's instance in an UpdateFactory, ready for a ViewModelProvider.
 */
package download

import com.evbelor.modulemt53.ui.setting.UpdateFactory
import app.network.NetworkManager2
import app.firmware.FirmwareRepository

object UpdateFactoryProvider {

    /**
     * FirmwareRepository is obtained through getOrCreate on each call.
     */
    fun getRepository(): FirmwareRepository {
        return FirmwareRepository.getOrCreate(NetworkManager2.getInstance())
    }

    fun createFactory(): UpdateFactory {
        return UpdateFactory(getRepository())
    }
}
