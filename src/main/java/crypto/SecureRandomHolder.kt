/*
 * Holds one SecureRandom, created with the object, that current() returns.
 */
package crypto

import java.security.SecureRandom

object SecureRandomHolder {

    @JvmField
    val instance = SecureRandom()

    @JvmStatic
    fun current(): SecureRandom = instance
}
