/*
 * Bean for a stored user: row id, user id, PIN, name, kennitala, mobile, email and the fingerprint
 * flag. Harness.storeUser fills kennitala, PIN, mobile and fingerprint before handing the user to
 * DBHandler.createUser. FingerprintTest reads the user back, changes the PIN and writes it with
 * updateUser.
 */
package quatatix.is.pei.domain;

/**
 * The user stored on the device. Fingerprint is kept as the int the database column holds, 1 for
 * on and 0 for off.
 */
public class User {

    private int id;
    private String userID;
    private String userPIN;
    private String userName;
    private String userKennitala;
    private String userMobile;
    private String userEmail;
    private int fingerprint;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserPIN() {
        return userPIN;
    }

    public void setUserPIN(String userPIN) {
        this.userPIN = userPIN;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserKennitala() {
        return userKennitala;
    }

    public void setUserKennitala(String userKennitala) {
        this.userKennitala = userKennitala;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public int getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(int fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Boolean overload for callers that hold a flag. True stores 1 and false stores 0, so
     * Harness.storeUser(true) leaves getFingerprint() at 1.
     */
    public void setFingerprint(boolean fingerprint) {
        this.fingerprint = fingerprint ? 1 : 0;
    }

    /**
     * True only for exactly 1. Any other int stored through the int setter, such as 2 or -1,
     * counts as off.
     */
    public boolean isFingerprint() {
        return fingerprint == 1;
    }
}
