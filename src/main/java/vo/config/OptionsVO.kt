/*
 * Holds run options; timeoutSec defaults to Constants.DEFAULT_TIMEOUTSEC converted with toLong(),
 * is mutable, and may be set to null.
 */
package vo.config

import constants.Constants
import java.io.Serializable

data class OptionsVO(var timeoutSec:Long? = Constants.DEFAULT_TIMEOUTSEC.toLong()): Serializable {

}
