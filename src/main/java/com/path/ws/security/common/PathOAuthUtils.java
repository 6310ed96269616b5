/*
 * Static helpers shared by the OAuth filter, interceptor, data provider and registration service.
 * removeOneTimeAccessToken is called after a request's token has been validated, and it can delete
 * that token from the data provider so the token serves a single call. returnPathWsClientMap
 * parses the classpath file PathWebServices.properties into credentials keyed by client name.
 * Registration uses those credentials to authenticate applications and to pick token lifetimes.
 * encryptPathWsProperties is a standalone tool, run through main, that AES-encrypts the password
 * entries of an editable copy of that file and writes the result under src/main/resources.
 */
package com.path.ws.security.common;

import com.path.lib.common.util.SecurityUtils;
import com.path.lib.common.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cxf.jaxrs.ext.MessageContext;
import org.apache.cxf.message.Message;
import org.apache.cxf.rs.security.oauth2.common.Client;
import org.apache.cxf.rs.security.oauth2.common.OAuthContext;
import org.apache.cxf.rs.security.oauth2.common.ServerAccessToken;
import org.apache.cxf.rs.security.oauth2.provider.OAuthDataProvider;
import org.apache.cxf.rs.security.oauth2.tokens.bearer.BearerAccessToken;

public class PathOAuthUtils {
	
	/**
	 * Cached credential map: when it is non-null, returnPathWsClientMap returns it without reading
	 * the property file. It is volatile so that a value written by one thread is seen by the
	 * others.
	 */
	private static volatile Map<String, PathWsClientCredentials> pathWsClientMap = null;
	/**
	 * 
	 * removeOneTimeAccessToken method is used to remove the access token if the OneTimeToken header is true,
	 * or, when the header is missing, if oneTimeToken=true.
	 * @param message
	 * @param messageContext
	 * @param dataProvider
	 * @param oneTimeToken
	 */
	public static void removeOneTimeAccessToken(Message message, MessageContext messageContext, OAuthDataProvider dataProvider, Boolean oneTimeToken){		
		
		// With no message context there are no headers to read, so nothing is removed, whatever
		// oneTimeToken says.
		if(messageContext != null){
			List<String> oneTimeTokenHeader = messageContext.getHttpHeaders().getRequestHeader(PathWsSecurityConstants.ONE_TIME_TOKEN); 
			// A header that is present overrides the configured flag. Boolean.valueOf is true only
			// for "true" in any case, so "TRUE" removes the token, while "yes" or "false" keeps it
			// even when oneTimeToken is true.
			if(oneTimeTokenHeader != null && !oneTimeTokenHeader.isEmpty()){
				if(Boolean.valueOf(oneTimeTokenHeader.get(0))){
					removeOneTimeAccessTokenCommon(message, dataProvider);
				}
			}else if(Boolean.TRUE.equals(oneTimeToken)){				
				removeOneTimeAccessTokenCommon(message, dataProvider);			
			}
		}
	}
	
	/**
	 * removeOneTimeAccessTokenCommon method is used to remove access token.
	 * @param message
	 * @param dataProvider
	 */
	private static void removeOneTimeAccessTokenCommon(Message message, OAuthDataProvider dataProvider){
		OAuthContext oAuthContext = message.getContent(OAuthContext.class);
		// The token is built only to carry the key; its client and lifetimes are dummies, and
		// OAuthManagerServiceImpl.removeAccessToken reads nothing but getTokenKey.
		ServerAccessToken accessToken = new BearerAccessToken(null, oAuthContext.getTokenKey(), 0, 0);
		dataProvider.removeAccessToken(accessToken);
	}

	/**
	 * returnObjectPrivateField is used to return the value of any object private field.
	 * @param object
	 * @param fieldName
	 * @return
	 */
	public static <T> T returnObjectPrivateField(Object object, Class<T> clazz, String fieldName){
		try{
			if(object != null && StringUtil.isNotEmpty(fieldName)){
				// getDeclaredField finds only fields declared on clazz itself, not inherited ones.
				// Any reflection failure yields null, and because the cast is unchecked, a wrong
				// type shows up only where the caller uses the result.
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return (T)field.get(object);
			}
		}catch(Exception e){
		}
		return null;
	}
	
	/**
	 * Returns null for a null client or an empty name; otherwise it returns the value from the
	 * client's string property map, or null if the key is absent.
	 */
	public static String returnClientProperty(Client client, String propertyName){
		if(client!=null && StringUtil.isNotEmpty(propertyName))
			return client.getProperties().get(propertyName);
		else
			return null;
	}
	
		
	public static Map<String, PathWsClientCredentials> returnPathWsClientMap(){
		//return an existing property map
		if(pathWsClientMap!=null) return pathWsClientMap;
		
		// A new HashMap is built on every call unless the cache is set.
		Map<String, PathWsClientCredentials> returnMap = new HashMap<String, PathWsClientCredentials>();
		try{
			String propertyFileName = PathWsSecurityConstants.SECURITY_PROPERTY_UTIL;
			if (StringUtil.isNotEmpty(propertyFileName)) {
				Properties property = new Properties();
				// getResourceAsStream gives null for a missing resource, and load then throws, so
				// a missing file ends in the catch below with an empty map.
				try (InputStream inStream = PathOAuthUtils.class.getClassLoader().getResourceAsStream(propertyFileName)) {
					property.load(inStream);
				}
				//List of Properties
				Set<Object> keySet = property.keySet();

				if (keySet != null && !keySet.isEmpty()) {
					
					String keyValue;
					String propValue;
					String applicationName;
					String applicationProperty;
					
					PathWsClientCredentials pathWsClientCredentials;
					Map<String, PathWsClientCredentials> tempMap = new HashMap<String, PathWsClientCredentials>();
					// Keys are grouped by their application segment:
					// ws.client.Sched.clientName=SchedApp and ws.client.Sched.tokenLifeTime=300
					// both fill the bean for "Sched". The greedy first group takes everything up
					// to the last dot, so ws.client.A.B.clientName groups under "A.B". Keys that
					// do not match are ignored.
					for (Object key : keySet) {
						keyValue = String.valueOf(key);
						Pattern pattern = Pattern.compile(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_PATTERN);
						Matcher matcher = pattern.matcher(keyValue);
						// The code uses find, not matches, so the pattern may match inside a
						// longer key.
						if(matcher.find()){
							applicationName = matcher.group(1);
							applicationProperty = matcher.group(2);
							propValue = property.getProperty(keyValue);
							if(tempMap.containsKey(applicationName)){
								pathWsClientCredentials = tempMap.get(applicationName);
								initPathWsClientProp(applicationProperty, pathWsClientCredentials, propValue);
							}else{
								pathWsClientCredentials = new PathWsClientCredentials();
								initPathWsClientProp(applicationProperty, pathWsClientCredentials, propValue);
								tempMap.put(applicationName, pathWsClientCredentials);
							}
						}
					}
					//push all temp map created bean in the main map
					if(!tempMap.isEmpty()){
						// The result is re-keyed by the clientName property, not by the
						// application segment, so the "Sched" bean above ends up under "SchedApp".
						// A bean without clientName goes under the null key, and of two beans with
						// the same clientName only the one HashMap order visits last is kept.
						for(String key :tempMap.keySet()){
							PathWsClientCredentials clientCredentials = tempMap.get(key);
							returnMap.put(clientCredentials.getClientName(), clientCredentials);
						}
					}
				}
			}
		}catch (Exception e) {
			//if properties are not read, an empty map is returned.
			return new HashMap<String, PathWsClientCredentials>();
		}	
		return returnMap;
	}
	
	/** initPathWsClientProp method is used to set Properties for Client in PathClientCredential Bean.
	 * @param applicationProperty
	 * @param pathWsClientCredentials
	 * @param value
	 * @return
	 */
	private static PathWsClientCredentials initPathWsClientProp(String applicationProperty, 
			PathWsClientCredentials pathWsClientCredentials, String value){
		// Property names other than the three known ones are ignored. An empty tokenLifeTime
		// leaves the field null, while a non-numeric one throws NumberFormatException, which makes
		// returnPathWsClientMap return an empty map.
		if(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_CLIENTPASSWORD.equals(applicationProperty)){
			pathWsClientCredentials.setClientPassword(value);
		}else if(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_CLIENTNAME.equals(applicationProperty)){
			pathWsClientCredentials.setClientName(value);
		}else if(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_TOKENLIFETIME.equals(applicationProperty) 
				&& StringUtil.isNotEmpty(value)){
			pathWsClientCredentials.setTokenLifeTime(Long.valueOf(value));
		}
		return pathWsClientCredentials;
	}

	public static void encryptPathWsProperties(){
		try{
			// The tool reads the editable source "Edit_PathWebServices.properties" from the
			// classpath and writes the encrypted result under the plain name that
			// returnPathWsClientMap loads.
			String propertyFileName = "Edit_"+PathWsSecurityConstants.SECURITY_PROPERTY_UTIL;
			String newPropertyFileName = PathWsSecurityConstants.SECURITY_PROPERTY_UTIL;
			if (StringUtil.isNotEmpty(propertyFileName)) {
				//to sort the keys
				Properties property = new Properties(){
					@SuppressWarnings({"unchecked"})
					public synchronized Enumeration<Object> keys() {
						// keys() returns a sorted snapshot of keySet() in TreeSet order; keySet()
						// itself, used below, keeps its hash order.
						return Collections.enumeration(new TreeSet<Object>(super.keySet()));
					}
				};
				try (InputStream inStream = PathOAuthUtils.class.getClassLoader().getResourceAsStream(propertyFileName)) {
					property.load(inStream);
				}
				//List of Properties
				Set<Object> keySet = property.keySet();

				if (keySet != null && !keySet.isEmpty()) {
					
					String keyValue;
					String pwdValue;
					String encryptedPwdValue;
					for (Object key : keySet) {
						keyValue = StringUtil.nullToEmpty(String.valueOf(key));
						// Only keys ending in .clientPassword are encrypted, with the same AES_key
						// that OAuthRegistrationServiceImpl uses to decrypt them when
						// encryptedPropFile is true. Replacing the value of an existing key is not
						// a structural change, so calling setProperty while iterating keySet is
						// allowed.
						if(keyValue.endsWith(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_PWD_SUFFIX)){
							pwdValue =  property.getProperty(keyValue);
							encryptedPwdValue = SecurityUtils.encryptAES(PathWsSecurityConstants.AES_key, pwdValue);
							property.setProperty(keyValue, encryptedPwdValue);
						}
					}

					// The path is relative to the working directory, so the tool must run from the
					// project root to reach the source resources folder.
					File file = new File("src/main/resources", newPropertyFileName);
					if(file.exists()){//if file exists, delete and create the file again
						file.delete();
						file.createNewFile();
					}
					try (OutputStream outStream = new FileOutputStream(file)) {
						property.store(outStream, "This Property file was generated by PathOAuthUtils.encryptPathWsProperties.");
					}
				}
			}
		}catch (Exception e) {
			// Any failure, including a missing Edit_ resource, is rethrown as an unchecked
			// exception so that main fails visibly.
			throw new RuntimeException("The passwords were not encrypted", e);
		}
	}
	/**
	 * Entry point for running the password encryption tool from the command line.
	 */
	public static void main(String[] args) {
		PathOAuthUtils.encryptPathWsProperties();
	}

}
