package goose;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Represents the game scenario and gets all the images for the game (board, board dies, players, messages).
 *
 */
public final class BoardCanvas extends Canvas {

	// Parent
	Oca app;

	// Text messages
	String[][] messages = {
			{ "", "", "" },
			{ "", "", "" } };

	// Images
	Image backdrop;
	Image hand;
	Image[] corners;
	Image[] dies;
	Image[] fichas;
	Image dot;

	// Other stuff
	Font fuente;

	// Colours already chosen in the colour menu
	byte[] hecho = { 0, 0, 0, 0 };

	// Image index to redraw
	byte imgindex = 0;

	// Variables to implement the text blink
	byte contador;
	byte blink;

	// Board scrolling variables, both coordinates
	int scrollX;
	int scrollY;

	// Counters for the die dot grid
	int dotRow;
	int dotCol;

	// Direction movements for board scrolling
	byte dx = 0;
	byte dy = 0;

	/**
	 * Each row is one dot row of the die face: none, left, centre, right, or both sides.
	 */
	byte[][] Ndot = {
			{ 0, 0, 0 },
			{ 1, 0, 0 },
			{ 0, 1, 0 },
			{ 0, 0, 1 },
			{ 1, 0, 1 } };

	/**
	 * Each row picks three Ndot rows; for example row 2, {1, 2, 3}, draws a diagonal of three
	 * dots, so row k shows k + 1 dots. It is indexed by moveSteps, which must be 0 to 5.
	 */
	byte[][] indDots = {
			{ 0, 2, 0 },
			{ 1, 0, 3 },
			{ 1, 2, 3 },
			{ 4, 0, 4 },
			{ 4, 2, 4 },
			{ 4, 4, 4 }
	};

	// Canvas constructor
	public BoardCanvas( Oca app ) {

		// Fullscreen
		setFullScreenMode( true );

		// Parent reference
		this.app = app;

		// Blink sign
		blink = 1;

		// Text font
		fuente = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );

		try {
			// Initialise image arrays
			corners = new Image[ 4 ];
			// Dots
			dot = Image.createImage( "/punto.png" );
			// Four rolling frames at 0-3 plus the resting die at 4, as drawTurnScreen uses them.
			dies = new Image[ 5 ];
			fichas = new Image[ 4 ];

			// Turn messages
			messages[ 0 ][ 1 ] = "Turno del jugador " + ( app.state.currentPlayer + 1 );
			// Row 1 replaces row 0 when vsPhone is set and player 1 has the turn.
			messages[ 1 ][ 1 ] = "Es mi turno";
		} catch( Exception e ) {
			System.out.println("Cons Tablero: " + e.toString() );
		}
	}

	// Get images
	protected final void loadImages( int mode ) {
		try {
			// Load specific images
			switch( mode ) {
				case 0:
					// Pieces
					for ( int i = 0; i < fichas.length; i++ )
						fichas[ i ] = Image.createImage( "/p" + i + ".png" );

					// Corners
					for ( byte i = 0; i < 4; i++ )
						corners[ i ] = Image.createImage( "/b" + i + ".png" );

					// Selection hand
					hand = Image.createImage( "/hand.png" );
					break;

				// In board mode corners holds the four board quarters drawn in state 3, and hand
				// holds the backdrop of the die and end screens.
				case 1:
					// Background
					hand = Image.createImage( "/tablej.png" );

					// Corners
					for ( byte i = 0; i < 4; i++ )
						corners[ i ] = Image.createImage( "/t" + i + ".png" );

					// Pieces
					for ( int i = 0; i < fichas.length; i++ )
						fichas[ i ] = Image.createImage( "/f" + i + ".png" );

					// Dies
					for ( int i = 0; i < 5; i++ )
						dies[ i ] = Image.createImage( "/d" + i + ".png" );
					break;
			}
		} catch( Exception e ) {
		}
	}

	protected final void loadBackdrop( String resource ) {
		try {
			backdrop = Image.createImage( resource );
		} catch( Exception e ) {
		}
	}

	// When the game needs to be closed
	protected final void releaseImages() {
		// Images
		try {
			for ( byte i = 0; i < 4; i++ )
				corners[ i ] = null;
			corners = null;
		} catch( Exception e ) {
		}
		try {
			hand = null;
		} catch( Exception e ) {
		}
		try {
			for ( int i = 0; i < dies.length; i++ )
				dies[ i ] = null;
			dies = null;
		} catch( Exception e ) {
		}
		try {
			dot = null;
			for ( int i = 0; i < fichas.length; i++ )
				fichas[ i ] = null;
			fichas = null;
		} catch( Exception e ) {
		}
		// Paint and key handling go through app, so this canvas must not be shown after release.
		app = null;	
		System.gc();
	}


	public final void paint( Graphics g ) {

		try {
			switch( app.state.state ) {

				case 0:

					// Player chooses the colour
					drawColorMenu( g );
					break;

				case 1:

					// Paint background
					g.setColor( 0x000000 );
					g.fillRect( 0, 0, 176, 208 );
					// Draw message
					g.setColor( 0xFFFFFF );
					drawMessages( g, messages, (short) 70 );
					break;

				case 2:
					// Shows a rolling die
					drawTurnScreen( g );
					break;

				// The board is four images offset by 130 and 127 px, all shifted by the scroll
				// position.
				case 3:
					// Shows the board
					g.drawImage( corners[ 0 ], -scrollX, -scrollY, Graphics.LEFT | Graphics.TOP );
					g.drawImage( corners[ 1 ], -scrollX + 130, -scrollY, Graphics.LEFT | Graphics.TOP );
					g.drawImage( corners[ 2 ], -scrollX, -scrollY + 127, Graphics.LEFT | Graphics.TOP );
					g.drawImage( corners[ 3 ], -scrollX + 130, -scrollY + 127, Graphics.LEFT | Graphics.TOP );
					drawPieces( g );

					// contador takes the values 5 down to 1 at this point, so a moving piece
					// advances one cell every five repaints.
					if ( contador <= 1) {
						if ( app.state.moveSteps > 0 ) {
							app.state.stepPlayer();
							app.state.updateScroll( app.state.currentPlayer, app.state.pendingFlag );
						}
					}

					break;

				case 4:
					// Pinta fondo
					g.setColor( 0xFFFFFF );
					g.fillRect( 0, 0, 176, 208 );
					// Pinta dialogo
					g.drawImage( backdrop, 88, 90 - ( backdrop.getHeight() >> 1 ) - 15, Graphics.HCENTER | Graphics.TOP );

					g.setColor( 0x000000 );
					drawMessages( g, messages, (short) 135 );
					break;

				case 5:

					// Background
					g.setColor( 0xFFFFFF );
					g.fillRect( 0, 0, 176, 208 );
					// Blinking image and messages
					if ( contador <= 3 ) {
						// Reached only while contador is 3, 2 or 1: three of every five repaints.
						int turno = 0;
						if ( app.state.vsPhone ) {
							if ( app.state.currentPlayer == 1 )
								turno = 1;
						}
						g.drawImage( hand, 0, 48 , Graphics.LEFT | Graphics.TOP );
						g.setColor( 0x000000 );
						g.drawString( messages[ turno ][ 0 ], 88, 20, Graphics.HCENTER | Graphics.TOP );
						g.drawString( messages[ turno ][ 1 ], 88, 140, Graphics.HCENTER | Graphics.TOP );
					}

					break;
				default:
			}

			// Blink
			contador--;
			if ( contador <= 0 ) {
				// blink flips each time contador wraps; drawMessages draws only while it is
				// positive, so text blinks over ten repaints.
				blink = (byte) -blink;
				contador = 5;
			}

		} catch( Exception e ) {
			System.out.println( "Paint: " + app.state.state + "  " + e.toString() );
		}
	}

	protected final void drawMessages( Graphics g, String[][] texts, short y ) {
		int i = 0;
		g.setFont( fuente );
		if ( blink > 0 ) {
			if ( app.state.vsPhone && app.state.currentPlayer == 1 ) {
				i = 1;
			}
			g.drawString( texts[ i ][ 0 ], 88, y, Graphics.HCENTER | Graphics.TOP );
			g.drawString( texts[ i ][ 1 ], 88, y + 17, Graphics.HCENTER | Graphics.TOP );
			g.drawString( texts[ i ][ 2 ], 88, y + 34, Graphics.HCENTER | Graphics.TOP );
		}
	}

	// Shows a rolling die
	protected final void drawTurnScreen( Graphics g ) {

		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, 176, 150 );

		// Background image
		g.drawImage( hand, 0, 48, Graphics.LEFT | Graphics.TOP );
		g.setColor( 0x000000 );
		g.fillRect( 0, 150, 176, 60 );

		// Aimation frame
		g.drawImage( dies[ imgindex ], app.state.dieX, app.state.dieY, Graphics.LEFT | Graphics.TOP );
		imgindex++;
		if ( imgindex > 3 )
			imgindex = 0;

		// Wait until dice has stopped and show placed die
		if ( app.state.animStep > 20 ) {
			// Reached once animStep passes 20; keyPressed sets it to 21 to stop the roll here.
			imgindex = 0;
			g.drawImage( dies[ 4 ], 65, 159, Graphics.LEFT | Graphics.TOP );

			// Paint dice dots
			for ( dotRow = 0; dotRow < 3; dotRow++ )
				for ( dotCol = 0; dotCol < 3; dotCol++ )
					if ( Ndot[ indDots[ app.state.moveSteps ][ dotRow ] ][ dotCol ] == 1 &&  app.state.state == 2 )
						g.drawImage( dot, 71 + dotCol * 10, 165 + dotRow * 10, Graphics.LEFT | Graphics.TOP );

		}
	}

	protected final void drawColorMenu( Graphics g ) {
		// Initialise color array
		int[ ] colors = {
				0xED1C24,
				0x3CB878,
				0x605CA8,
				0xFFF472 };

		// Take text font
		g.setFont( fuente );

		// Paint background
		g.setColor( 0xA864A8 );
		g.fillRect( 0, 0, 176, 208 );

		// Pint corners
		g.drawImage( corners[ 3 ], 0, 0, Graphics.LEFT | Graphics.TOP );
		g.drawImage( corners[ 0 ], 0, 199, Graphics.LEFT | Graphics.TOP );
		g.drawImage( corners[ 2 ], 0, 0, Graphics.LEFT | Graphics.TOP );
		g.drawImage( corners[ 1 ], 167, 0, Graphics.LEFT | Graphics.TOP );

		// Colours still free on the menu
		for ( byte i = 0; i < colors.length; i++ ) {
			// hecho marks colours already taken; these are not drawn and the hand skips them.
			if ( hecho[ i ] == 0 ) {
				g.drawImage( fichas[ i ], 30, 60 + i * 30, Graphics.LEFT | Graphics.TOP );
			}
		}

		// Selection hand
		g.drawImage( hand, 70, 60 + imgindex * 30, Graphics.LEFT | Graphics.TOP );

		// Draw current player number
		g.setColor( 0xF7941D );
		// With vsPhone set, player index 1 gets the fixed label instead of a number, and only two
		// colours are chosen.
		if ( !app.state.vsPhone || ( app.state.vsPhone && app.state.currentPlayer == 0 ) ) {
			g.drawString( "Color del jugador " + ( app.state.currentPlayer + 1 ), 88, 30, Graphics.HCENTER | Graphics.TOP );
		} else {
			g.drawString( "Color del m\u00f3vil", 88, 30, Graphics.HCENTER | Graphics.TOP );
		}

		g.setColor( 0xFFFFFF );
		// Matches the soft-key check in keyPressed: starting needs at least two chosen colours.
		if ( app.state.currentPlayer > 1 )
			g.drawString( "Comenzar", 12, 185, Graphics.LEFT | Graphics.TOP );
		g.drawString( "Volver", 162, 185, Graphics.RIGHT | Graphics.TOP );
	}

	// Pinta los peones en el tablero
	public final void drawPieces( Graphics g ) {
		try {
			for ( int j = 0; j < 63; j++ ) {	// Ciclo casillas
				// Si hay alguna ficha que ocupe la casilla
				if ( app.state.cellCoords[ j ][ 2 ] > 0) {
					// Dibujar tantas fichas como jugadores haya en esta celda
					byte NFichasDibujadas = (byte) ( app.state.cellCoords[ j ][ 2 ] - 1 );
					// Indices para pintar las fichas
					byte[][] indices = new byte[ app.state.cellCoords[ j ][ 2 ] ][ 2 ];
					// Inicializa los indices
					switch ( app.state.cellCoords[ j ][ 2 ] ) {
						// Slots are positions 1-3 on a grid of 7 px columns and 6 px rows inside
						// the cell; each count gives its pieces distinct slots.
						case 1:
							indices[ 0 ][ 0 ] = 2;
							indices[ 0 ][ 1 ] = 2;
							break;
						case 2:
							indices[ 0 ][ 0 ] = 2;
							indices[ 0 ][ 1 ] = 1;
							indices[ 1 ][ 0 ] = 2;
							indices[ 1 ][ 1 ] = 3;
							break;
						case 3:
							indices[ 0 ][ 0 ] = 1;
							indices[ 0 ][ 1 ] = 1;
							indices[ 1 ][ 0 ] = 2;
							indices[ 1 ][ 1 ] = 2;
							indices[ 2 ][ 0 ] = 3;
							indices[ 2 ][ 1 ] = 3;
							break;
						case 4:
							indices[ 0 ][ 0 ] = 1;
							indices[ 0 ][ 1 ] = 1;
							indices[ 1 ][ 0 ] = 3;
							indices[ 1 ][ 1 ] = 1;
							indices[ 2 ][ 0 ] = 1;
							indices[ 2 ][ 1 ] = 3;
							indices[ 3 ][ 0 ] = 3;
							indices[ 3 ][ 1 ] = 3;
							break;
						default:
							indices[ 0 ][ 0 ] = 2;
							indices[ 0 ][ 1 ] = 2;
							indices[ 1 ][ 0 ] = 2;
							indices[ 1 ][ 1 ] = 2;
							indices[ 2 ][ 0 ] = 2;
							indices[ 2 ][ 1 ] = 2;
							indices[ 3 ][ 0 ] = 2;
							indices[ 3 ][ 1 ] = 2;
							break;
					}

					try {
						// The index counts down from the cell's count minus 1. cellCoords[j][2]
						// must equal the number of players on j, or slots come out wrong or the
						// index drops below 0 and the catch ends this cell.
						if ( NFichasDibujadas >= 0 )
							for ( byte z = 0; z < app.state.playerCount; z++ ) {
								if (  app.state.playerPos[ z ] == j ) {
									// Example: cell column 2 with slot column 2 gives x = 2*30 +
									// 2*7 + 10 = 84 before the scroll is subtracted.
									g.drawImage( fichas[ app.state.playerColors[ z ] ],  app.state.cellCoords[ j ][ 0 ] * 30 + indices[ NFichasDibujadas ][ 0 ] * 7 + 10 - scrollX, app.state.cellCoords[ j ][ 1 ] * 26 + indices[ NFichasDibujadas ][ 1 ] * 6 + 10 - 6 - scrollY, Graphics.HCENTER | Graphics.TOP );
									NFichasDibujadas--;
								}
							}
					} catch( Exception e ){
						System.out.println( "Pintado fichas: " + NFichasDibujadas );
					}
				}
			}
		} catch( Exception e ){
				System.out.println( "Pinta fichas: " + e.toString() );
		}
	}

	// Handles key presses
	public final void keyPressed( int key ) {

		try {
		int action = getGameAction( key );

		// Left soft key outside the colour menu
		if ( app.state.state > 0 ) {
			// This key is consumed in every state above 0, even where nothing is done with it.
			if ( key == -6 ) {
				// Only the board screen reacts to it
				if ( app.state.state == 3 ) {
					// If the piece is not moving
					if ( app.state.moveSteps <= 0) {
						// Save game
						app.saveGame();

						// Show user we have a saved game
						app.showScreen( (byte) 1, (byte) 1 );
					}
				}
				return;
			}
		}

		// forward to correct state
		switch( app.state.state ) {
			case 0:
				
				// Navigating with the arrow keys the selected colour
				switch( action ) {
					case Canvas.UP:
						// The do-while moves at least once and skips taken colours; at least one
						// colour must be free or it never ends.
						do {
							imgindex--;
							if ( imgindex < 0 ) 
								imgindex = 3;
						} while ( hecho[ imgindex ] == 1 );
						break;
					case Canvas.DOWN:
						do {
							imgindex++;
							if ( imgindex > 3 ) 
								imgindex = 0;
						} while ( hecho[ imgindex ] == 1 );
						break;
					case Canvas.FIRE:
						// Use selected colour for current player
						app.state.playerColors[ app.state.currentPlayer ] = imgindex;
						hecho[ imgindex ] = 1;
						app.state.currentPlayer++;
						// If every player has selected its colour
						if ( ( app.state.currentPlayer > 3 && !app.state.vsPhone ) || ( app.state.currentPlayer > 1 && app.state.vsPhone ) ) {
							// Start turn
							app.state.startGame( app.state.currentPlayer );
							app.state.currentPlayer = -1;
							app.state.handleState( 1 );
							// The same arrays are refilled with board images, replacing the menu
							// images.
							loadImages( 1 );
							return;
						}
						// If not all the users have set the colours, then show next driver the colors
						while ( hecho[ imgindex ] == 1) {
							// A free colour always exists here: selection ends after four picks,
							// or after two with vsPhone.
							imgindex++;
							if ( imgindex > 3 )
								imgindex = 0;
						}
						break;
				}
				if ( key == -6 ) {
					if ( app.state.currentPlayer > 1 ) {
						// Start game
						app.state.startGame( app.state.currentPlayer );
						app.state.currentPlayer = -1;
						app.state.handleState( 1 );
						loadImages( 1 );
					}
				} else if ( key == -7 ) {
					app.showScreen( (byte) 0, (byte) 1 );
				}
				
				break;

			case 1:
				// Show the game
				app.state.handleState( 2 );
				break;

			case 2:
				// Stop dice!
				if ( app.state.animStep > 25 ) {
					// A press after animStep passes 25 means the die has settled, so play moves
					// on.
					app.state.state = 10;
					app.state.handleState( 3 );
				} else {
					// Stop the die
					app.state.animStep = 21;
					// The die's resting place in drawTurnScreen
					app.state.dieX = 105;
					app.state.dieY = 70;
				}
				break;

			case 3:

				// Move the board using the arrow keys
				switch ( action ) {
					case Canvas.LEFT:
						// Scrolls 9 px per step while held; keyReleased sets the axis back to 0.
						dx = -9;
						break;
					case Canvas.RIGHT:
						dx = 9;
						break;
					case Canvas.UP:
						dy = -9;
						break;
					case Canvas.DOWN:
						dy = 9;
						break;
					case Canvas.FIRE:
						// If the piece is not moving
						if ( app.state.moveSteps <= 0 ) {
							app.state.handleState( 4 );
						}
						break;
				}
				break;

			case 4:
				switch ( app.state.jumpTable[ app.state.playerPos[ app.state.currentPlayer ] ] ) {
					case 0:
					case 2:
					case 5:
						app.state.handleState( 2 );
						break;
					default:
						app.state.handleState( 1 );
						break;
				}
				// The dialog image is only needed in state 4.
				backdrop = null;
				break;

			case 5:
				// Any key in state 5 clears the saved game and returns to the main menu.
				app.resetGame( 0 );
				break;
		}
		} catch( Exception e ) {
		}
	}

	// UP/DOWN/LEFT/RIGHT no pulsado
	public final void keyReleased( int key ) {
		try {
		int action = getGameAction( key );
		switch( action ) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
				dx = 0;
				break;
			case Canvas.UP:
			case Canvas.DOWN:
				dy = 0;
				break;
		}
		} catch( Exception e ) {
		}
	}
}
