package vo.config

import java.io.Serializable

data class OptionsVO(var timeoutSec:Long? = 10): Serializable {

}
