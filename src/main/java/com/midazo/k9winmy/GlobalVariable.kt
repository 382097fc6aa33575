/*
 * Holds fixed values that the app's screens share: a site id, the client's platform name, the path
 * of the portal page and the RSA key for the login token.
 */
package com.midazo.k9winmy

class GlobalVariable {
    /**
     * LoginActivityTest expects the decrypted login token to begin with the value of gweb_id and
     * to hold the value of fromWhere as its fifth field.
     */
    val gweb_id = "1"
    val fromWhere = "android"
    // the portal's path between its domain and the language code
    val web_url = "/index.php?lang="
    // Base64 X.509 RSA-2048 key that encrypts the login token for the portal
    val pubKey =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvF+Xj8TMVmPWP8MkEYTPb/fyjaEMxviRMYxVUkYd31r33S8aUblqUYRvr5E+EGCGf5Iuzxy31DTEnDZjMdJbWOFXo1YxbwGgBl9mEk5H6HqZbY1RrdfuLnQH0Imr77TMTMq6Fh8INntjR0t7M3L59T0MaL+6C8h9ZanzbZc1PsKa9V50K5z20Ha+g4QHhnTrRp4BLm6ygWxyqAhEWGZj6gp+/mrj05HAx6c2L4HnG3NiUP/J0pkAW5XhujKFNJYxQamJ0q1x/LpU+K1Q3R2Z6l9+Bvc5rSAxcxtvXkMMq9maPNQUU3qrRMvZB9vVsmAgtJST9W/ddwLC2d/Ai1NqtwIDAQAB"
}
