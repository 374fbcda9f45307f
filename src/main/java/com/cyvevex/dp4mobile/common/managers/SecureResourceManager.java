/*
 * Loads signed, encrypted configuration resources for a standard and an alternate profile and
 * serves the one that fits the current profile. loadIndexes reads each resource set through the
 * subclass hooks and splits every entry into a name, two further fields and a hex payload. It then
 * calls initConfigs, which picks one payload per set by region or device language. That payload's
 * signature is verified, its remainder is AES-CBC decrypted and the result is parsed by
 * ConfigParser. getCurrentConfig and getRecords choose between standard and alternate data from
 * SessionManager's current profile. The verification and decryption keys are produced by
 * CryptoUtil.processPair and wiped after use.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;

import app.state.AppContext;
import app.state.ConfigParser;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;
import crypto.CryptoUtil;
import lombok.SneakyThrows;

import app.cipher.Signer;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.PublicKeyFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class SecureResourceManager {
	private static byte[] k1 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static byte[] k2 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * inner is processed with k1 into the decryption key and outer with k2 into the verification
	 * public key; both are used only in decryptResource.
	 */
	private static String inner = StringTable.decode(0x9B1);
	private static String outer = StringTable.decode(0x9B2);
	
	/**
	 * Each stays null until initConfigs finds a non-empty index for its set.
	 */
	private AppContext standardConfig;
	private AppContext alternateConfig;
	
	/**
	 * Maps a lower-cased entry name to that entry's hex payload.
	 */
	private Hashtable<String, String> standardIndex;
	private Hashtable<String, String> alternateIndex;
	
	protected static SecureResourceManager instance;
	
	/**
	 * Each record holds the first three fields of an entry; an entry with the excluded name from
	 * the string table is indexed but never recorded. A list stays null when its set lists no
	 * resources.
	 */
	private List<String[]> standardRecords;
	private List<String[]> alternateRecords; 
	
	/**
	 * Returns the subclass-assigned singleton; throws IllegalStateException until a subclass sets
	 * instance.
	 */
	public static SecureResourceManager getInstance() {
		if (instance != null)
			return instance;
			
		throw new IllegalStateException(StringTable.decode(0x9B5));
	}	
	
	/**
	 * Subclass hooks that list and open the standard, bundle and alternate resources and report
	 * the device language.
	 */
	protected abstract InputStream openStandardResource(String resource) throws ControllerException;
	protected abstract List<String> listStandardResources() throws ControllerException;
	protected abstract InputStream openBundleResource(String resource) throws ControllerException;
	protected abstract List<String> listBundleResources() throws ControllerException;
	protected abstract InputStream openAlternateResource(String resource) throws ControllerException;
	protected abstract List<String> listAlternateResources() throws ControllerException;
	public abstract String getDeviceLanguage();
	
	/**
	 * Copies the stream in 1024-byte chunks until read signals the end, and closes the stream even
	 * when reading fails.
	 */
	private byte[] readStream(InputStream resourceStream) throws IOException {
		int size = 0;
		byte resourceBuffer[] = new byte[1024];
		ByteArrayOutputStream resourceBody = new ByteArrayOutputStream();
		try {			
			while ( (size = resourceStream.read(resourceBuffer)) > 0)
				resourceBody.write(resourceBuffer, 0, size);			
		}
		finally {
			resourceStream.close();
		}		
		return resourceBody.toByteArray();
	}
	
	// Verifies the signature of the message with the encoded public key
	private static boolean verifySignature(byte[] publicKeyEnc, byte[] message, byte[] signature) throws IOException {
		// Verification hashes with SHA-256; PublicKeyFactory parses the encoded public key bytes.
		SHA256Digest digest = new SHA256Digest();				
		AsymmetricKeyParameter parsedKeyBlob = PublicKeyFactory.createKey(publicKeyEnc);		
		Signer verifyObj = new Signer(digest);
		// false puts the signer into verification mode rather than signing.
		verifyObj.init(false, parsedKeyBlob);
		verifyObj.update(message, 0, message.length);
		return verifyObj.verify(signature); 
	}
	
	/**
	 * AES in CBC mode with block padding. Any failure, such as a wrong key length or bad padding,
	 * becomes a ControllerException with a configured message.
	 */
	private static byte[] decryptPayload(byte[] config, byte[] key) throws ControllerException {
		try	{		
			AESEngine engine = new AESEngine();			
			KeyParameter key32 = new KeyParameter(key);			
			BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine));			
			cipher.init(false, key32);
			
			// getOutputSize is only an upper bound; the real length is what processBytes and
			// doFinal report, so the copy below trims the buffer to it.
			byte[] buf = new byte[cipher.getOutputSize(config.length)];
			int offset = cipher.processBytes(config, 0, config.length, buf, 0);
			offset += cipher.doFinal(buf, offset);
			
			byte[] out = new byte[offset];
			System.arraycopy(buf, 0, out, 0, out.length);			
			return out;
		}
		catch (Exception e) {
			throw new ControllerException(AbstractStaticProperties.getProperty(StringTable.decode(0x9B3)), e);
		}
	}
	
	// The resource is a hex string: a 256-byte signature followed by the encrypted configuration
	@SneakyThrows
	private static byte[] decryptResource(String encResource) {	
		try {
			byte[] publicKey = CryptoUtil.processPair(k2, CryptoUtil.hexToBytes(outer)).getData();						
			byte[] encConfig = CryptoUtil.hexToBytes(encResource);				
			
			// The first 256 bytes are the signature and the rest is the ciphertext. A payload
			// shorter than 256 bytes fails on the copy or the negative array size and is reported
			// as the generic error below.
			byte[] signature = new byte[256];
			System.arraycopy(encConfig, 0, signature, 0, signature.length);
			
			byte[] config = new byte[encConfig.length - signature.length];
			System.arraycopy(encConfig, signature.length, config, 0, config.length);
			
			// The signature covers the ciphertext and is checked before any decryption key is
			// produced; on failure the public key is wiped before throwing.
			if (!verifySignature(publicKey, config, signature)) {
				CryptoUtil.wipeBytes(publicKey);
				throw new ControllerException(AbstractStaticProperties.getProperty(StringTable.decode(0x9B4)));
			}
			
			CryptoUtil.wipeBytes(publicKey);
			
			byte[] secretKey = CryptoUtil.processPair(k1, CryptoUtil.hexToBytes(inner)).getData();						
				
			// Decrypt the configuration with the second key
			config = decryptPayload(config, secretKey);				
			CryptoUtil.wipeBytes(secretKey);	
			return config;	
		}
		catch (ControllerException controllerError) {
			throw controllerError;
		}
		catch (Exception genericError) {
			throw new ControllerException(AbstractStaticProperties.getProperty(StringTable.decode(0x9B4)), genericError);
		}
	}
	
	/**
	 * Returns the alternate configuration only when a current profile exists and is alternate,
	 * otherwise the standard one; either may be null before loading or when its index was empty.
	 */
	public static AppContext getCurrentConfig() {
		if (SessionManager.getInstance().getCurrentProfile() != null && SessionManager.getInstance().getCurrentProfile().isAlternate())
			return getInstance().alternateConfig;
		return getInstance().standardConfig;
	}
	
	/**
	 * A single-entry index is used whatever its name. Otherwise the precedence is the stored
	 * region label, then the full lower-cased device language, then its first two characters, then
	 * a default key. For example, "en_US" becomes "en_us" and then "en" before falling back to the
	 * default.
	 */
	private AppContext selectConfig(Hashtable<String, String> existing) throws ControllerException {
		String encResource = null;
		
		if (existing.size() == 1) {
			Enumeration<String> enumerator = existing.elements();
			encResource = enumerator.nextElement(); 
		}
		else {
			String appRegion = BackupManager.instance.getState().getLabel();
			String deviceLanguage = getDeviceLanguage().toLowerCase();
			String shortDeviceLanguage = deviceLanguage.substring(0, 2);
			if (!CryptoUtil.isNullOrEmpty(appRegion) && existing.containsKey(appRegion))
				encResource = existing.get(appRegion);
			else if (existing.containsKey(deviceLanguage))
				encResource = existing.get(deviceLanguage);
			else if (existing.containsKey(shortDeviceLanguage))
				encResource = existing.get(shortDeviceLanguage);
			else
				encResource = existing.get(StringTable.decode(0x9BB));
		}
		
		byte[] config = decryptResource(encResource);
		
		return parseConfig(config);
	}
	
	/**
	 * Indexes must be read before initConfigs, which selects from them; calling again rebuilds
	 * both indexes and configurations.
	 */
	public void loadIndexes() throws ControllerException {
		this.standardIndex = this.readIndex(false);
		this.alternateIndex = this.readIndex(true);	
		this.initConfigs();
	}	
	
	@SneakyThrows
	private Hashtable<String, String> readIndex(boolean alternate) {
		String name;
		InputStream indexStream;
		String delim = StringTable.decode(0x9B7);
		List<String> all = null;
		// A records list is created only when resources are listed, so an empty listing leaves the
		// previous list in place, which is null the first time.
		if (alternate) {
			all = listAlternateResources();
			if (all != null && all.size() > 0)
				this.alternateRecords = new ArrayList<String[]>();
		}	
		else {
			all = listStandardResources();
			if (all != null && all.size() > 0)
				this.standardRecords = new ArrayList<String[]>();
		}
		Hashtable<String, String> result = new Hashtable<String, String>();
		try {
			if (all != null) 
				for (int i = 0; i < all.size(); i++) {
					if (alternate)
						indexStream = openAlternateResource(all.get(i));	
					else
						indexStream = openStandardResource(all.get(i));	
					byte[] data = readStream(indexStream);	
					// Split the entry into its delimited fields, the last one being the encrypted resource
					String indexText = new String(data, StringTable.decode(0x9B8));
					 
					int next = indexText.indexOf(delim);  
					name = indexText.substring(0, next);
					indexText = indexText.substring(name.length() + 1);
					next = indexText.indexOf(delim);
					String tup = indexText.substring(0, next);
					indexText = indexText.substring(tup.length() + 1);
					next = indexText.indexOf(delim);
					String page = indexText.substring(0, next);
					String resource = indexText.substring(page.length() + 1);
					if (name.compareTo(StringTable.decode(0x9B9)) != 0) {
						String[] record = { name, tup, page };
						if (alternate)
							this.alternateRecords.add(record);
						else
							this.standardRecords.add(record);
					}
					// Keys are lower-cased to match selectConfig's lookups; a later entry with the
					// same name overwrites the earlier payload.
					result.put(name.toLowerCase(), resource);
				}
				
			return result;
		}
		catch (ControllerException controllerError) {
			throw controllerError;
		}
		catch (Exception genericError) {
			throw new ControllerException(AbstractStaticProperties.getProperty(StringTable.decode(0x9BA)), genericError);
		}
	}
	
	// Parse a decrypted configuration blob into a config object
	private static AppContext parseConfig(byte[] data) throws ControllerException {
		InputStream configStream = null;
		try {
			AppContext config;
			try {					
				// The stream is assigned inside the call so the finally block can close it.
				// ConfigParser's ControllerException passes through, and an IOException is
				// wrapped.
				config = ConfigParser.parse(configStream = new ByteArrayInputStream(data));	
			}
			finally {
				if (configStream != null)
					configStream.close();				
			}			
			return config;			
		}
		catch (ControllerException controllerError) {
			throw controllerError;
		}
		catch (IOException ioError) {
			throw new ControllerException(AbstractStaticProperties.getProperty(StringTable.decode(0x9B6)), ioError);
		}
	}
	
	/**
	 * Uses the same profile test as getCurrentConfig; the result may be null when that set listed
	 * no resources.
	 */
	public List<String[]> getRecords() {
		if (SessionManager.getInstance().getCurrentProfile() != null && SessionManager.getInstance().getCurrentProfile().isAlternate())
			return this.alternateRecords;
		return this.standardRecords;
	}
	
	@SneakyThrows
	public List<String> listDecodedNames() {
		List<String> result = null;
		try {		
			result = new ArrayList<String>();
			List<String> files = listBundleResources();
		
			for (int i = 0; i < files.size(); i++) {
				InputStream resourceStream = openBundleResource(files.get(i));
				byte[] data = readStream(resourceStream);
				byte[] updated = decryptResource(new String(data, StringTable.decode(0x9BC)));
				result.add(new String(updated, StringTable.decode(0x9BC)));
			}			
		}
		catch (ControllerException controllerError) {
			throw controllerError;
		}
		catch (Exception genericError) {
			throw new ControllerException(AbstractStaticProperties.getProperty(StringTable.decode(0x9BD)), genericError);
		}		
		return result;		
	}
	
	// Decrypt and parse the configuration selected from each non-empty index
	protected void initConfigs() throws ControllerException {		
		// Each set is handled separately, so a missing alternate index still lets the standard
		// configuration load; an empty index leaves its configuration unchanged.
		if (this.standardIndex != null && this.standardIndex.size() > 0) {
			this.standardConfig = selectConfig(this.standardIndex);					
		}
		if (this.alternateIndex != null && this.alternateIndex.size() > 0) {
			this.alternateConfig = selectConfig(this.alternateIndex);					
		}
	}	
	
	/**
	 * True once at least one of the two configurations has been parsed.
	 */
	public boolean isLoaded() {
		return (this.standardConfig != null || this.alternateConfig != null);
	}

}
