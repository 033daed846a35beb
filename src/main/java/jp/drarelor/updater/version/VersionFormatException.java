package jp.drarelor.updater.version;

/**
 * Thrown for a version piece that is neither a number nor a word; the message is that piece.
 */
public class VersionFormatException extends Exception {

	public VersionFormatException(String element) {
		super(element);
	}
}
