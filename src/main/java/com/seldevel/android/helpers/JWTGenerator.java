/*
 * Builds HS512-signed JWTs and keeps the current token and its expiry in static fields mirrored to
 * SharedPreferencesHelper. getUserJWTToken reuses the stored token until it is empty or past its
 * expiry, and only then calls generateToken. generateToken picks its credentials from
 * PersonM.UserM unless a setLogin method has set userLogging. In that case the credentials stored
 * by that method are used until clearToken resets the flag.
 */
package com.seldevel.android.helpers;

import android.text.TextUtils;

import com.seldevel.android.models.PersonM;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JWTGenerator {

    /**
     * Expiry in epoch milliseconds of the newest generated or loaded token; 0 means no token.
     */
    private static long JWTExpirationDate = 0;
    private static String JWTToken = "";


    //JWT
    private static String identity;
    /**
     * identity, identityPassword and sub are shared static state that generateToken reads and the
     * setter methods overwrite.
     */
    private static String identityPassword;
    private static String sub;
    private static String secret = "JWT_SECRET_PLACEHOLDER";
    private static String jti = UUID.randomUUID().toString();
    private static String iss ="ANDROID";
    /**
     * While true, generateToken keeps the credentials passed to setLoginCredentials or
     * setLoginFBCredentials instead of deriving them from PersonM.UserM.
     */
    public static boolean userLogging = false;

    public static String generateToken() {
        long iat = System.currentTimeMillis();
        // 60000 * 120 = 7,200,000 ms, so each token expires two hours after it is issued; both iat
        // and exp are in milliseconds.
        long exp = iat +  (60000 * 120); // in  millisecond * minutes


        if (!userLogging) {
            // There are three cases: with no logged-in user the app identity and sub RESOURCES are
            // used, a user with a FacebookId gets sub FB, and any other user gets email and
            // password with sub PW.
            if (!PersonM.UserM.isLoggedIn()) {
                identity = "CLIENT_APP";
                identityPassword = "CLIENT_APP_PASSWORD_PLACEHOLDER";
                sub = "RESOURCES";
            }
            else{
                if(!TextUtils.isEmpty(PersonM.UserM.FacebookId)){
                    identity = PersonM.UserM.AuthEmail;
                    identityPassword = PersonM.UserM.FacebookId;
                    sub = "FB";
                }
                else {
                    identity = PersonM.UserM.AuthEmail;
                    identityPassword = PersonM.UserM.AuthPass;
                    sub = "PW";
                }
            }
        }

        // A fresh jti is drawn for every token, so two tokens issued in the same millisecond still
        // differ.
        jti = UUID.randomUUID().toString();
        // Recorded so getJWTExpirationDate can return this token's expiry right after generation.
        JWTExpirationDate = exp;

        Map<String, Object> claim = new HashMap<>();
        claim.put("jti", jti);
        claim.put("sub", sub);
        claim.put("iss", iss);
        claim.put("iat", iat);
        claim.put("exp", exp);
        claim.put("IDENTITY",identity);
        claim.put("IDENTITYPASSWORD",identityPassword);

        // The signature covers every claim in the map, credentials included, using the static
        // secret as the HS512 key.
        String jwt = Jwts.builder().setClaims(claim)
                .signWith(SignatureAlgorithm.HS512, secret)
                .compact();

         return jwt;

    }

    public static long getJWTExpirationDate(){
        return JWTExpirationDate;
    }

    public static String getUserJWTToken(){

        JWTToken = SharedPreferencesHelper.getUserJWTToken();
        JWTExpirationDate = SharedPreferencesHelper.getUserJWTTokenExpiration();

        // The token is regenerated if it is missing or its expiry has passed; otherwise the stored
        // one is saved back unchanged and returned.
        if(TextUtils.isEmpty(JWTToken) || System.currentTimeMillis() > JWTExpirationDate){

            JWTToken = generateToken();
            JWTExpirationDate = getJWTExpirationDate();

            SharedPreferencesHelper.saveUserJWTToken(JWTToken,JWTExpirationDate);

        }
        else{

            SharedPreferencesHelper.saveUserJWTToken(JWTToken,JWTExpirationDate);
        }

        return JWTToken;
    }

    /**
     * Same as getUserJWTToken(), except that newToken = true forces a fresh token even while the
     * stored one is still valid.
     */
    public static String getUserJWTToken(boolean newToken){

        JWTToken = SharedPreferencesHelper.getUserJWTToken();
        JWTExpirationDate = SharedPreferencesHelper.getUserJWTTokenExpiration();

        if(TextUtils.isEmpty(JWTToken)  || System.currentTimeMillis() > JWTExpirationDate || newToken ){

            JWTToken = generateToken();
            JWTExpirationDate = getJWTExpirationDate();

            SharedPreferencesHelper.saveUserJWTToken(JWTToken,JWTExpirationDate);

        }
        else{

            SharedPreferencesHelper.saveUserJWTToken(JWTToken,JWTExpirationDate);

        }

        return JWTToken;
    }

    /**
     * Wipes the persisted token and resets userLogging, so the next token again takes its
     * credentials from PersonM.UserM.
     */
    public static void clearToken(){

        SharedPreferencesHelper.saveUserJWTToken("",0);
        JWTExpirationDate = 0;
        JWTToken = "";

        userLogging = false;

    }


    /**
     * These values are kept only while userLogging is true; otherwise generateToken derives its
     * credentials again.
     */
    public static void setNoUserCredentials(){

        sub = "RESOURCES";
        identity = "CLIENT_APP";
        identityPassword = "CLIENT_APP_PASSWORD_PLACEHOLDER";

    }

    /**
     * Sets userLogging, so the next generated token uses these PW credentials until clearToken
     * runs.
     */
    public static void setLoginCredentials(String email, String pass){

        identity = email;
        identityPassword = pass;
        sub = "PW";
        userLogging = true;
    }

    public static void setLoginFBCredentials(String user, String pass){

        sub = "FB";
        identity = user;
        identityPassword = pass;
        userLogging = true;
    }

}
