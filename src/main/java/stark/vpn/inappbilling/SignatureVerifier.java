package stark.vpn.inappbilling;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks RSA signatures on purchase data. Every failure path yields false, except a malformed
 * public key, which throws.
 */
public class SignatureVerifier {

    /**
     * Expects Base64 of an X.509-encoded RSA public key. Bad Base64 from Base64.decode and a bad
     * key spec both surface as IllegalArgumentException, so callers catch a single type.
     */
    public static PublicKey parsePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

        } catch (NoSuchAlgorithmException e) {

            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);

        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the data was signed with the given signature.
     * Returns false when any of the arguments is empty.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @return true if the data and signature match
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData,
                                          String signature) {
        // TextUtils.isEmpty treats null and "" alike, so missing input returns false before the
        // key is parsed.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }

        // A malformed key is not caught here and propagates to the caller.
        PublicKey key = SignatureVerifier.parsePublicKey(base64PublicKey);
        return SignatureVerifier.verifySignature(key, signedData, signature);
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey public key associated with the developer account
     * @param signedData signed data from server
     * @param signature server signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 counts as a mismatch instead of raising.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            // Must be the algorithm the signer used; any other gives false.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                return false;
            }

            return true;

        } catch (NoSuchAlgorithmException e) {

        } catch (InvalidKeyException e) {

        } catch (SignatureException e) {

        }
        // Reached after a swallowed crypto exception, so errors look the same as a bad signature.
        return false;
    }
}
