package goose;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/** 
 * Gets the data inside the text file and manages the MIDlet transitions.
 *
 */

public class Oca extends MIDlet {

	// Running MIDlet instance
	static Oca app;


	// Canvas object in which the menus are drawn (not the game board)
	MenuCanvas currentscreen;

	// Game engine, holds the board canvas and the match data
	GameEngine state;

	// Signal if a game has been saved or not
	boolean hasSave;

	// Menu music on or off; on at start
	boolean musicOn;

	// Start app
	public final void startApp() {
		// Initialise reference
		app = this;

		// load text
		TextFile.loadText();
		musicOn = true;
		// Initialise engine variables
		state = new GameEngine( this );
		// Set before loadGame, which may move the engine on through handleState(1) when a save is
		// restored.
		state.state = 0;
		// Read the saved game, if any
		loadGame();
		// hasSave is true here only if a record with 1 to 4 players was read, so menu 1 is offered
		// only for a usable save.
		if ( hasSave )
			showScreen( (byte) 1, (byte) 0 );
		else
			showScreen( (byte) 0, (byte) 0 );
	}

	protected final void showScreen( byte selection, byte screenId ) {

		try {
			// Release engine resources and activate the menu canvas
			try {
				// When called from startApp the board may not exist yet; any exception is caught
				// here so the menu is still built.
				state.view.releaseImages();
				state.view = null;
			} catch( Exception e ) {
			}
			System.gc();
			// Cons the menu	
			currentscreen = new MenuCanvas( this, selection, screenId );
			currentscreen.startThread();
			// Show the menu to the player
			Display.getDisplay( this ).setCurrent( currentscreen );
		} catch( Exception e ) {
		}
	}


	protected final void showBoard( int mode ) {

		try {
			// Release menu resources and activate the game board
			try {
				currentscreen.releaseResources();
				currentscreen = null;
				System.gc();
			} catch( Exception e ) {
			}
			// Cons the game board
			state.view = new BoardCanvas( this );
			state.view.loadImages( mode );
			// Show the game board to the player
			Display.getDisplay( this ).setCurrent( state.view );

			state.startThread();
		} catch( Exception e ) {
		}
	}

	// Save the current game in a byte array
	protected final void saveGame() {
		// Layout: 0 player count, 1 current player, 2 mode flag, 3-6 colours, 7-10 positions,
		// 11-14 wait turns; 15-19 stay zero.
		byte[] rec = new byte[ 20 ];
		for ( int i = 0; i < 20; i++ ) {
			rec[ i ] = 0;
		}

		// Number of players
		rec[ 0 ] = state.playerCount;
		// Whose turn is it
		rec[ 1 ] = state.currentPlayer;
		// Mode flag
		if ( state.vsPhone )
			rec[ 2 ] = 1;
		else
			rec[ 2 ] = 0;
		// Players' colours
		for ( int i = 0; i < 4; i++ )
			rec[ 3 + i ] = state.playerColors[ i ];
		// Position on board
		for ( int i = 0; i < 4; i++ )
			if ( i < state.playerPos.length )
				rec[ 7 + i ] = state.playerPos[ i ];
			else
				rec[ 7 + i ] = 0;
		// Turns to wait
		for ( int i = 0; i < 4; i++ )
			if ( i < state.waitTurns.length )
				rec[ 11 + i ] = state.waitTurns[ i ];
			else
				rec[ 11 + i ] = 0;

		writeRecord( rec );
	}

	// Load the game
	protected final void loadGame() {
	   	RecordStore rms = null;
		byte[] rec = null;
		try {
			// With false a missing store throws instead of being created, which ends in the catch
			// with hasSave false.
			rms = RecordStore.openRecordStore( "PARTIDA", false );
			// writeRecord recreates the store before each add, so the saved game is always the
			// first record, id 1.
			rec = rms.getRecord( 1 );
			rms.closeRecordStore();
			hasSave = true;

			// Number of players
			byte numjugadores = rec[ 0 ];
			// If the saved game is not valid
			if ( numjugadores <= 0 || numjugadores > 4 ) {
				// The all-zero record written by resetGame lands here, so it reads as no save.
				hasSave = false;
			} else { // If the saved game is valid

				// Initialise board
				state.initBoard();

				// Initialise players
				state.startGame( numjugadores );
				
				// Whose turn is it
				state.currentPlayer = rec[ 1 ];
				// Mode flag
				if ( rec[ 2 ] == 1 )
					state.vsPhone = true;
				else
					state.vsPhone = false;
				// Players' colours
				try {
					for ( int i = 0; i < 4; i++ ) {
						state.playerColors[ i ] = rec[ 3 + i ];
					}
				} catch( Exception e ) {
				}
				// Position on the board
				try {
					for ( int i = 0; i < 4; i++ ) {
						state.playerPos[ i ] = rec[ 7 + i ];
						// Rebuilds the per-cell piece count in column 2 that drawPieces uses to
						// place pieces side by side.
						state.cellCoords[ state.playerPos[ i ] ][ 2 ]++;
					}
				} catch( Exception e ) {
				}
				// Turns to wait
				try {
					for ( int i = 0; i < state.waitTurns.length; i++ )
						state.waitTurns[ i ] = rec[ 11 + i ];
				} catch( Exception e ) {
				}

				state.handleState( 1 );
			}
		} catch( Exception rse ) {
			System.out.println( "LeePartida: " + rse.toString() );
			hasSave = false;
		}
	}

	// Write bytes into the RMS
	protected final void writeRecord( byte[] rec ){
	    // Remove previous stored game
		try {
			// Deleting first keeps only one record in the store; the failure when no store exists
			// yet is ignored.
			RecordStore.deleteRecordStore( "PARTIDA" );
		} catch( Exception e ) {
		}
		// Create the store again
	    try { 
	       	RecordStore rms;
			rms = RecordStore.openRecordStore( "PARTIDA", true );
			// Write new match
			rms.addRecord( rec, 0, rec.length );
			rms.closeRecordStore();
        } catch ( Exception e ) {
			System.out.println( "RMS Guardar: " + e.toString() );
        }
	}

	protected final void resetGame( int mode ) {
		hasSave = false;
		state.playerCount = 0;

		// Delete the saved game
		byte[] rec = new byte[ 20 ];
		for ( byte i = 0; i < 20; i++ ) {
			rec[ i ] = 0;
		}
		// Overwrites the save with zeros instead of removing the store; loadGame rejects a player
		// count of 0.
		writeRecord( rec );
		showScreen( (byte) 0, (byte) 1 );
	}


	protected final void pauseApp() {
	}

	protected final void destroyApp( boolean arg0 ) throws MIDletStateChangeException {
	}

	final void exitApp() {
		try {
			currentscreen.releaseResources();
			notifyDestroyed();	
		} catch( Exception e ) {
		}
	}

	// Custom drawing function
	protected final void drawWrappedText( Graphics g, String s, short x0, short y0, short xMax, int align ) {

		Font f = g.getFont();
		// Line pitch is the font height plus 2 px of spacing.
		int h = f.getHeight() + 2;
		int xStart = 0;
		int lastSpace = -1;
		int y = y0;

		for( int i = 0; i < s.length(); i++ ) {
			if ( s.charAt( i ) == ' ' )
				lastSpace = i;

			// Measures from the line start up to i; lines break only at a space, so a word wider
			// than xMax - x0 stays on one line.
			if ( f.charsWidth( s.toCharArray(), xStart, i - xStart + 1 ) > xMax - x0 ) {
				if ( lastSpace != -1 ) {
					g.drawString( s.substring( xStart, lastSpace), x0, y, align );
					y += h;
					xStart = lastSpace + 1;
					lastSpace = -1;
				}
			} else {
				if ( i == s.length() - 1 ) {
					g.drawString(s.substring( xStart, s.length() ), x0, y, align );
					xStart = s.length();
				}
			}
		}
		// Draws whatever remains when the last character did not fit.
		if ( xStart < s.length() )
			g.drawString( s.substring( xStart, s.length()), x0, y, align );
	}
}
