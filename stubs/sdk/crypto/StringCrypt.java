// Stand-in for the app's string decoder. The app hides its own config strings from a reader, and
// they are not to be decoded: this stand-in refuses every call, so SPlash's catch blocks leave
// AdManager.fbPlacementIds as a run or a test set it (see README).
package crypto;

public class StringCrypt {
	public static String decrypt(String key, String text) throws Exception {
		throw new UnsupportedOperationException("hidden strings are not decoded here");
	}
}
