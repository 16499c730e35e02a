package app.utils;

import app.core.AppContextHolder;
import app.util2.HexUtils;
import app.util2.Md5Utils;
import crypto.SymmetricCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * The local wrap of the seeds and the PIN hash: AES-128/CBC with a zero IV, keyed by the MD5 of the device seed.
 */
@RunWith(RobolectricTestRunner.class)
public class RsaCipherTest {
    @Test
    public void wrapIsAesCbcUnderTheMd5OfTheDeviceSeed() {
        // FIPS-197 C.1: with a zero IV the first CBC block is the plain AES block.
        byte[] key = HexUtils.fromHex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = HexUtils.fromHex("00112233445566778899aabbccddeeff");
        byte[] wrapped = SymmetricCipher.getInstance().encrypt(key, plain);
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", HexUtils.toHex(wrapped).substring(0, 32).toLowerCase());
        assertArrayEquals(plain, SymmetricCipher.getInstance().decrypt(key, wrapped));

        // A 20-byte server seed is stored as hex of its wrap and comes back whole.
        byte[] seed = HexUtils.fromHex("3132333435363738393031323334353637383930");
        String stored = RsaCipher.encrypt(seed);
        byte[] deviceKey = HexUtils.fromHex(Md5Utils.md5Hex(AppContextHolder.getSeed()));
        assertEquals(HexUtils.toHex(SymmetricCipher.getInstance().encrypt(deviceKey, seed)), stored);
        assertArrayEquals(seed, RsaCipher.decrypt(stored));
        assertNull(RsaCipher.decrypt("00112233"));
    }
}
