/*
 * Stores and reads advertisement rows in a SQL database over JDBC for the plugin given to the
 * constructor. connect opens one shared Connection from host, port, database and credentials read
 * from the plugin config, and every other query method prepares its statement on that connection,
 * so connect must succeed first and disconnect closes it. SQL text, config keys and column names
 * all come from the static strings table, which the static initializer fills once by decoding
 * helpers that depend on the ints table built just before it. Query methods print a SQLException
 * and return a failure value instead of throwing.
 */
package ru.quabetor.advert;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MySQL
{
	private final Main plugin;
	/**
	 * Opened by connect and shared by every query method; it stays null until connect runs, and
	 * disconnect skips the close in that case.
	 */
	private Connection connection;
	
	public
	MySQL(final Main plugin)
	{
		this.plugin = plugin;
	}
	
	public boolean
	connect()
	{
		final String host = this.plugin.getConfig().getString(getString(0));
		final int port = this.plugin.getConfig().getInt(getString(1));
		final String db = this.plugin.getConfig().getString(getString(2));
		final String username = this.plugin.getConfig().getString(getString(3));
		final String password = this.plugin.getConfig().getString(getString(4));
		
		// Joins table strings with the configured host, port and database into the URL that
		// DriverManager gets along with the configured username and password.
		final String jdbcUrl = getString(5) + host + getString(6) + port + getString(7) + db + getString(8);
		
		try
		{
			this.connection = DriverManager.getConnection(jdbcUrl, username, password);
			
			// getOne() reads ints[1], which is " ".length(), so 1, and this returns true once the
			// connection opens.
			return getOne() != 0;
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
			
			return getZero() != 0;
		}
	}
	
	public void
	disconnect()
	{
		try
		{
			if (null != this.connection)
				this.connection.close();
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean
	createTable()
	{
		final String query = getString(9);
		// try-with-resources closes the statement even when executeUpdate throws, and the method
		// then falls through to the failure return.
		try (final PreparedStatement statement = this.connection.prepareStatement(query))
		{
			statement.executeUpdate();
			
			return getOne() != 0;
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		
		return getZero() != 0;
	}
	
	public boolean
	saveAdvertisement(final String url, final String content)
	{
		final String query = getString(10);
		try (final PreparedStatement statement = this.connection.prepareStatement(query))
		{
			// JDBC parameters are 1-based: url binds to index getOne() (1) and content to getTwo()
			// (2).
			statement.setString(getOne(), url);
			statement.setString(getTwo(), content);
			statement.executeUpdate();
			
			return getOne() != 0;
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		
		return getZero() != 0;
	}
	
	public boolean
	hasAdvertisement(final String url)
	{
		final String query = getString(11);
		try (final PreparedStatement statement = this.connection.prepareStatement(query))
		{
			statement.setString(getOne(), url);
			final ResultSet resultSet = statement.executeQuery();
			// The result is true exactly when the query yields at least one row; the row's columns
			// are never read.
			final boolean hasAdvertisement = resultSet.next();
			resultSet.close();
			
			return hasAdvertisement;
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		
		return getZero() != 0;
	}
	
	public String
	getAdvertisement(final String url)
	{
		final String query = getString(12);
		try (final PreparedStatement statement = this.connection.prepareStatement(query))
		{
			statement.setString(getOne(), url);
			final ResultSet resultSet = statement.executeQuery();
			// Starts from a table default and replaces it with the named column only when a row
			// matches, so a missing row returns string 13 while a SQLException returns string 15.
			String content = getString(13);
			if (resultSet.next())
				content = resultSet.getString(getString(14));
			// Closing the PreparedStatement also closes its ResultSet under JDBC, so an exception
			// thrown before this line still releases it.
			resultSet.close();
			
			return content;
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		
		return getString(15);
	}
	
	public boolean
	removeAdvertisement(final String url)
	{
		final String query = getString(16);
		try (final PreparedStatement statement = this.connection.prepareStatement(query))
		{
			statement.setString(getOne(), url);
			statement.executeUpdate();
			
			return getOne() != 0;
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		
		return getZero() != 0;
	}
	
	public void
	clearOldAdvertisements()
	{
		final int expirationHours = this.plugin.getConfig().getInt(getString(17));
		// The hours come from the plugin config, and the delete runs only when the value is above
		// getZero().
		if (expirationHours > getZero())
		{
			// The cutoff is now minus the configured hours; for example, 24 gives the instant one
			// day earlier, bound as the query's single parameter.
			final Timestamp expirationTimestamp = Timestamp.from(Instant.now().minus(expirationHours, ChronoUnit.HOURS));
			final String query = getString(18);
			try (final PreparedStatement statement = this.connection.prepareStatement(query))
			{
				statement.setTimestamp(getOne(), expirationTimestamp);
				statement.executeUpdate();
			}
			catch (final SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public List<String>
	getAllAdvertisements()
	{
		// Expired rows are purged before the read, so they never appear in the returned list.
		clearOldAdvertisements();
		final List<String> advertisements = new ArrayList<>();
		
		final String query = getString(19);
		try (final PreparedStatement statement = this.connection.prepareStatement(query))
		{
			final ResultSet resultSet = statement.executeQuery();
			
			while (isNonZero(resultSet.next() ? getOne() : 0))
			{
				final String playerName = resultSet.getString(getString(20));
				final String videoUrl = resultSet.getString(getString(21));
				// Each row fills a config template: placeholder getString(23) becomes the video
				// column and getString(24) the player column, giving one formatted line per row.
				advertisements.add(this.plugin.getConfig().getString(getString(22))
					.replace(getString(23), videoUrl)
					.replace(getString(24), playerName));
			}
			
			resultSet.close();
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}
		
		// On a SQLException, the lines gathered before the failure are returned, so the list may
		// be partial or empty.
		return advertisements;
	}
	
	/**
	 * Callers pass indexes into strings; an index outside the table throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String getString(int key)
	{
		return strings[key];
	}
	
	private static int getOne()
	{
		return ints[1];
	}
	
	private static boolean isNonZero(int value)
	{
		return value != getZero();
	}
	
	private static boolean isLessThan(int index, int length)
	{
		return index < length;
	}
	
	private static int getZero()
	{
		return ints[0];
	}
	
	private static int getTwo()
	{
		return ints[2];
	}
	
	private static int[] ints;
	
	static
	{
		// initInts must run first, because initStrings sizes its array from ints[25], indexes it
		// through ints, and its decoders call getZero, getOne and getTwo.
		initInts();
		initStrings();
	}
	
	private static void initInts()
	{
		ints = new int[26];
		ints[0] = ((0x7f ^ 0x7a) ^ (0xac ^ 0x88)) & ((90 + 104 - 55 + 32) ^ (29 + 137 - 165 + 137) ^ -(" ".length()));
		ints[1] = " ".length();
		ints[2] = "  ".length();
		ints[3] = "   ".length();
		ints[4] = ((0x69 ^ 0x26) ^ (0xd7 ^ 0x9c));
		ints[5] = (0x73 ^ 0x76);
		ints[6] = (0x36 ^ 0x30);
		ints[7] = (0x31 ^ 0x36);
		ints[8] = (0xa9 ^ 0xa1);
		ints[9] = ((109 + 24 - 14 + 71) ^ (118 + 101 - 174 + 138));
		ints[10] = (0x29 ^ 0x23);
		ints[11] = ((0xfc ^ 0x90) ^ (0xdd ^ 0xba));
		ints[12] = ((0xcd ^ 0xba) ^ (0x66 ^ 0x1d));
		ints[13] = ("   ".length() ^ (0x71 ^ 0x7f));
		ints[14] = (0x91 ^ 0x9f);
		ints[15] = ((0xd4 ^ 0xb1) ^ (0xde ^ 0xb4));
		ints[16] = (0x84 ^ 0x94);
		ints[17] = (" ".length() ^ (0x96 ^ 0x86));
		ints[18] = ((0x31 ^ 0x76) ^ (5 ^ 0x50));
		ints[19] = ((0x51 ^ 0x6a) ^ (0x58 ^ 0x70));
		ints[20] = (0xd ^ 0x19);
		ints[21] = (0x9a ^ 0x8f);
		ints[22] = (0x4a ^ 0x5c);
		ints[23] = ((95 + 64 - 116 + 86) ^ (138 + 112 - 120 + 20));
		ints[24] = ((0 + 116 - 115 + 144) ^ (127 + 0 - 9 + 19));
		ints[25] = ((85 + 119 - 30 + 0) ^ (154 + 18 - 133 + 144));
	}
	
	private static void initStrings()
	{
		// Each slot is addressed through an index looked up in ints, so the ints table decides
		// where every string lands.
		strings = new String[ints[25]];
		strings[ints[0]] = decryptCipher("", "");
		strings[ints[1]] = decodeXor("", "");
		strings[ints[2]] = decryptDes("", "");
		strings[ints[3]] = decryptDes("", "");
		strings[ints[4]] = decryptDes("", "");
		strings[ints[5]] = decryptCipher("", "");
		strings[ints[6]] = decodeXor("", "");
		strings[ints[7]] = decryptCipher("", "");
		strings[ints[8]] = decryptDes("", "");
		strings[ints[9]] = decryptDes("", "");
		strings[ints[10]] = decryptCipher("", "");
		strings[ints[11]] = decryptCipher("", "");
		strings[ints[12]] = decryptDes("", "");
		strings[ints[13]] = decryptDes("", "");
		strings[ints[14]] = decryptDes("", "");
		strings[ints[15]] = decryptDes("", "");
		strings[ints[16]] = decryptDes("", "");
		strings[ints[17]] = decodeXor("", "");
		strings[ints[18]] = decryptCipher("", "");
		strings[ints[19]] = decryptDes("", "");
		strings[ints[20]] = decryptCipher("", "");
		strings[ints[21]] = decryptDes("", "");
		strings[ints[22]] = decryptDes("", "");
		strings[ints[23]] = decryptDes("", "");
		strings[ints[24]] = decryptDes("", "");
	}
	
	/**
	 * The field has no initializer, so nothing resets the array that the static block assigned
	 * above.
	 */
	private static String[] strings;
	
	/**
	 * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
	 * the same position modulo the key length; with a two-character key, the third character wraps
	 * back to key index 0.
	 */
	private static String decodeXor(String string, String key)
	{
		string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),
			StandardCharsets.UTF_8);
		final StringBuilder stringBuilder = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		int keyIndex = getZero();
		final char[] chars = string.toCharArray();
		final int length = chars.length;
		int ret = getZero();
		while (isLessThan(ret, length))
		{
			final char character = chars[ret];
			stringBuilder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
			// keyIndex and ret advance together, so the key position always tracks the character
			// position.
			keyIndex++;
			ret++;
		}
		
		return String.valueOf(stringBuilder);
	}
	
	private static String decryptCipher(String string, String key)
	{
		try
		{
			// The key bytes are the message digest of the UTF-8 key text, and the Base64-decoded
			// input is what gets deciphered.
			final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			// getTwo() is "  ".length(), 2, which is the value of Cipher.DECRYPT_MODE.
			cipher.init(getTwo(), secretKey);
			
			return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			// Any failure prints the stack trace and yields null, which leaves a null slot in
			// strings.
			return null;
		}
	}
	
	private static String decryptDes(String string, String key)
	{
		try
		{
			// getOne() << 3 is 8, so the digest is cut to the 8 bytes that a DES key takes.
			final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), getOne() << 3), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(getTwo(), secretKey);
			
			return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
