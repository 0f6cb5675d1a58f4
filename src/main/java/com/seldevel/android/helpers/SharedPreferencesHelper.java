/*
 * Persists app and user state in Android SharedPreferences: a new-info flag in its own file, and
 * login credentials, session flags, a last-action timestamp, Facebook profile fields, a customer
 * id, a JWT token with its expiry and a JSON list of DealM items in the USER_PREFS file. Every
 * method opens the file by name on each call, so this class caches nothing. Scalar getters return
 * fixed defaults ("", false, 0) for keys never written. Writers use commit(), so the value is on
 * disk when the method returns.
 */
package com.seldevel.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.seldevel.android.models.DealM;
import com.seldevel.android.windelbar.App_Seldevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreferencesHelper
{
	/**
	 * The new-info flag lives in the separate NEW_INFO_SCREEN file, so clearAllPrefs does not
	 * touch it.
	 */
	public static final String NEW_INFO_KEY = "showNewInfo";
	public static final String NEW_INFO_SCREEN = "newInfo";
	/**
	 * File name shared by every user key from USER_EMAIL to FB_LASTNAME.
	 */
	public static final String USER_PREFS = "historyActions";
	public static final String USER_EMAIL = "userEmail";
	public static final String USER_PASS = "password";
	public static final String USER_WAS_LOGGED_IN = "wasLoggedIn";
	public static final String USER_HAS_LOGGED_OUT = "hasLoggedOut";
	public static final String USER_HAS_SKIPPED_TODEAL = "hasSkippedToDeal";
	public static final String USER_IS_FACEBOOK	= "isFacebook";
	public static final String USER_LAST_ACTION_TIMESTAMP = "lastActionTimeStamp";
	public static final String USER_SOON_PRODUCTS = "soonProducts";
	public static final String USER_CUSTOMER_ID = "customerID";
	public static final String USER_JWT_TOKEN        = "jwtToken";
	/**
	 * Stored as the long passed to saveUserJWTToken; 0 means none saved.
	 */
	public static final String USER_JWT_TOKEN_EXPIRATON = "jwtExpiration";
	public static final String FB_ID = "facebookId";
	public static final String FB_MAIL = "facebookMail";
	public static final String FB_NAME = "facebookName";
	public static final String FB_LASTNAME = "facebookLastName";
	
	

	public static void saveNewInfo(boolean showNewInfo)
	{
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(NEW_INFO_SCREEN, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(NEW_INFO_KEY, showNewInfo);
		
		editor.commit();
	}
	public static boolean getNewInfo()
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(NEW_INFO_SCREEN, 0);
		return settings.getBoolean(NEW_INFO_KEY, false);
	}
	
	/**
	 * All three values go out in one commit and overwrite earlier ones; a null string removes its
	 * key, so userGetCredentials then reads it back as "".
	 */
	public static void userSaveCredentials(String email, String password, boolean usedFacebook)
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(USER_EMAIL,  email);
		editor.putString(USER_PASS,  password);
		editor.putBoolean(USER_IS_FACEBOOK,  usedFacebook);
		
		editor.commit();
	}
	/**
	 * Holder filled by userGetCredentials; the empty and false initial values match the read
	 * defaults.
	 */
	public static class UserCredentialsM
	{
		public String email = "";
		public String password = "";
		public boolean usedFacebook = false;
	}
	
	/**
	 * Each key is read independently, so a partly written set still yields a non-null object.
	 */
	public static UserCredentialsM userGetCredentials()
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		
		UserCredentialsM result = new UserCredentialsM();
		result.email 	= settings.getString(USER_EMAIL, "");
		result.password = settings.getString(USER_PASS, "");
		result.usedFacebook = settings.getBoolean(USER_IS_FACEBOOK, false);
		
		return result;
	}
	
	/**
	 * This flag and USER_HAS_LOGGED_OUT are separate keys set by separate methods, so both can be
	 * true at once.
	 */
	public static boolean userWasLoggedIn()
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		return settings.getBoolean(USER_WAS_LOGGED_IN, false);
	}

	public static void userLoggedIn(boolean loggedIn)
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(USER_WAS_LOGGED_IN, loggedIn);
		
		editor.commit();
	}
	
	public static boolean userHasLoggedOut()
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		return settings.getBoolean(USER_HAS_LOGGED_OUT, false);
	}
	
	public static void userLoggedOut(boolean loggedOut)
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(USER_HAS_LOGGED_OUT, loggedOut);
		
		editor.commit();
	}
	
	public static boolean userHasSkippedToDeal()
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		return settings.getBoolean(USER_HAS_SKIPPED_TODEAL, false);
	}
	
	public static void userSetHasSkippedToDeal(boolean hasSkippedToDeal)
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(USER_HAS_SKIPPED_TODEAL, hasSkippedToDeal);
		
		editor.commit();
	}
	
	/**
	 * True only if userSetRecently stored a time at most 60,000 ms ago; for example, stored 45,000
	 * ms ago gives true, and stored 61,000 ms ago gives false.
	 */
	public static boolean userWasRecently()
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		long last = settings.getLong(USER_LAST_ACTION_TIMESTAMP, 0);
		
		boolean wasRecently = false;
		
		// 0 is the default for a missing key, so a user who never acted is never recent.
		if (last != 0)
		{
			long now = System.currentTimeMillis();
			long dif = now - last;
			// A stored time later than now gives a negative dif, which also counts as recent.
			if (dif <= 60*1000) //last minute
				wasRecently = true;
				
		}
		return wasRecently;
	}
	
	public static void userSetRecently()
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		long time = System.currentTimeMillis();
		editor.putLong(USER_LAST_ACTION_TIMESTAMP, time);
		
		editor.commit();
	}
	
	/**
	 * Kept under keys separate from the email and password, so userGetCredentials does not read
	 * these.
	 */
	public static void userSaveFacebookCredentials(String userFacebookId, String userMail, String userName, String userLastName)
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(FB_ID,  userFacebookId);
		editor.putString(FB_MAIL,  userMail);
		editor.putString(FB_NAME,  userName);
		editor.putString(FB_LASTNAME,  userLastName);
		
		editor.commit();
	}
	
	public static class UserCredentialsFacebookM
	{
		public String email = "";
		public String fbId = "";
		public String lastName = "";
		public String firstName = "";
	}
	
	public static UserCredentialsFacebookM userGetFacebookCredentials()
	{
		SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		
		UserCredentialsFacebookM result = new UserCredentialsFacebookM();
		result.email 	= settings.getString(FB_MAIL, "");
		result.fbId = settings.getString(FB_ID, "");
		result.firstName = settings.getString(FB_NAME, "");
		result.lastName = settings.getString(FB_LASTNAME, "");
		
		return result;
	}
	
	/**
	 * Serializes the whole list with Gson and replaces any previous JSON; an empty list is stored
	 * as "[]".
	 */
	public static void storeSoonProductsList(Context context,
			List<DealM> favorites) {
		 // used for store arrayList in json format
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();		
		String jsonFavorites = gson.toJson(favorites);
		editor.putString(USER_SOON_PRODUCTS, jsonFavorites);
		editor.commit();
	}

	/**
	 * Returns null when the key was never written, otherwise a new mutable ArrayList.
	 */
	public static ArrayList<DealM> loadSoonProductsList(Context context) {
		List<DealM> favorites = null;
		SharedPreferences settings = context.getSharedPreferences(
				USER_PREFS, 0);
		if (settings.contains(USER_SOON_PRODUCTS)) {
			String jsonFavorites = settings.getString(USER_SOON_PRODUCTS, null);
			Gson gson = new Gson();
			DealM[] favoriteItems = gson.fromJson(jsonFavorites,
					DealM[].class);
			
			// Arrays.asList is fixed-size; the ArrayList copy lets soonAddProduct and
			// soonRemoveProduct call add and remove.
			favorites = Arrays.asList(favoriteItems);
			favorites = new ArrayList<DealM>(favorites);
		}
		// The cast holds because favorites is either null or the ArrayList built above.
		return (ArrayList<DealM>) favorites;
	}
	
	/**
	 * Read-modify-write of the whole stored list, with no duplicate check, so adding a product
	 * twice stores it twice.
	 */
	public static void soonAddProduct(Context context, DealM product) {
		List<DealM> favorites = SharedPreferencesHelper
				.loadSoonProductsList(context);
		
		if (favorites == null)
			favorites = new ArrayList<DealM>();
		
		favorites.add(product);
		storeSoonProductsList(context, favorites);
	}
	
	public static void soonRemoveProduct(Context context, DealM product) {
		ArrayList<DealM> favorites = SharedPreferencesHelper
				.loadSoonProductsList(context);
		if (favorites != null) {
			// remove(Object) drops only the first element equal to product by DealM.equals; with
			// no match, the list is stored back unchanged.
			favorites.remove(product);
			storeSoonProductsList(context, favorites);
		}
	}

	/**
	 * Stores an empty list instead of removing the key, so loadSoonProductsList then returns an
	 * empty list, not null.
	 */
	public static void soonRemoveProductsList(Context context) {
		List<DealM> favorites = new ArrayList<DealM>();
		storeSoonProductsList(context, favorites);
	}
	
	
	public static String getUserCustomerId() {
        SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
        return settings.getString(USER_CUSTOMER_ID, "");
	}
	
	public static void saveUserCustomerId(String customerId) {
        SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
          SharedPreferences.Editor editor = settings.edit();

          editor.putString(USER_CUSTOMER_ID,  customerId);

          editor.commit();
	}
	
	/**
	 * Token and expiry are written in one commit so they stay paired.
	 */
	public static void saveUserJWTToken(String jwtToken, long jwtTokenExp) {
        SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(USER_JWT_TOKEN,  jwtToken);
        editor.putLong(USER_JWT_TOKEN_EXPIRATON, jwtTokenExp);

        editor.commit();
	}

	public static String getUserJWTToken() {
        SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
        return settings.getString(USER_JWT_TOKEN, "");
	}

	public static long getUserJWTTokenExpiration() {
	    SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
        return settings.getLong(USER_JWT_TOKEN_EXPIRATON, 0);
	}
	/**
	 * Clears every key in USER_PREFS but leaves the NEW_INFO_SCREEN file and the rate-system files
	 * intact.
	 */
	public static void clearAllPrefs() {
		 SharedPreferences settings = App_Seldevel.Instance.getSharedPreferences(USER_PREFS, 0);
		 settings.edit().clear().commit();
	}
}
