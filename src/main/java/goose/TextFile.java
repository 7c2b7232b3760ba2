package goose;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/** 
 * Gets game text strings from a text file.
 */

public final class TextFile {

	// Contains all the text strings
	public static String[] lines;

	public static final void loadText () {
		// Entries are split on '*'; n separators give n + 1 entries, the last one possibly empty.
		lines = splitResource( "/text.txt", '*');
	}

	// Get text inside the file and divide it in lines by marks (separator)
	// This format is not unicode safe!!
	public static final String[] splitResource( String resource, char separator ) {

		Vector  temp = new Vector();
		String str;
		InputStream stream = null;
		char letra;
		int  charRead;

		InputStreamReader isr;
		try {
			stream = Oca.app.getClass().getResourceAsStream( resource );
			isr = new InputStreamReader( stream );
			charRead = 0;
			str="";
			// read() returns one char decoded with the default encoding.
			while ((charRead=isr.read()) != -1 ) {
				letra = (char) (charRead);
				if ( letra == separator) {
					temp.addElement( str );
					str= "";
				} else {
					str += letra;
				}
			}
			temp.addElement( str );
		} catch( Exception e ) {
			System.out.println("Codificación no reconocida");
		} finally {
			try {
				stream.close();
			} catch( Exception e ) {
			}
		}
		String[] text;

		text = new String[ temp.size() ];
		// The byte index limits the file to 127 entries.
		for (byte i = 0; i < text.length; i++)
			text[ i ] = (String) temp.elementAt( i );	
		temp.removeAllElements();
		return text;
	}
}
