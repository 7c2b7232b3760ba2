package goose;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MenuCanvas extends Canvas implements Runnable {

	Oca midlet;
	Image image;
	byte splashTimer;
	byte screenId;
	byte selection;
	short scrollY;
	String[] helpLines;
	byte menuLevel;
	
	int creditsY;
	Font font;
	String[][] menuItems;
	String message;
	String[] toggleLabels;
	String soundPrefix;

	boolean ready;
	Player music;

	Thread currentThread;
	long frameStart, frameElapsed;
	private volatile Thread updateThread = null;
	protected int frameDelay = 60;

	/*
	 * Clase principal del menu
	 */
	public MenuCanvas(Oca midlet, byte startIndex, byte screenId) {
		// Seteamos full screen mode : true
		setFullScreenMode(true);
		this.midlet = midlet;
		this.selection = startIndex;
		menuLevel = 0;
		this.screenId = screenId;
		// Arreglo de opciones dibujadas en pantalla, inicial y apertura
		menuItems = new String[2][];
		menuItems[0] = new String[5];
		menuItems[1] = new String[3];
		// toggle de sonido, se apagar y enciende
		toggleLabels = new String[2];
		toggleLabels[0] = TextFile.lines[36];
		toggleLabels[1] = TextFile.lines[37];
		for (byte i = 0; i < 5; i++) {
			menuItems[0][i] = TextFile.lines[28 + i];
		}
		soundPrefix = TextFile.lines[30];
		menuItems[1][0] = TextFile.lines[33];
		menuItems[1][1] = TextFile.lines[34];
		menuItems[1][2] = TextFile.lines[35];
		menuItems[0][2] = soundPrefix + " " + toggleLabels[0];
		// The default font is active while loadScreen runs; the bold small font is set afterwards.
		font = Font.getDefaultFont();
		// Cargamos el resto
		loadScreen();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/*
	 * Se cargan el resto de las compnentes
	 */
	protected final void loadScreen() {
		ready = false;
		// The title slides in 4 px per frame, so -162 takes 41 frames to reach 0.
		scrollY = -162;
		try {
			// Splash...
			splashTimer = 20;
			if (screenId == 0) {
				image = Image.createImage("/logo.png");
				if (midlet.hasSave)
					selection = 1;
			} else
				image = Image.createImage("/portada.png");
			// Open music
			try {
				music = Manager.createPlayer(this.getClass().getResourceAsStream("/sound.mid"), "audio/midi");
				try {
					music.deallocate();
				} catch (Exception e) {
				}
				// A loop count of -1 makes the MIDI repeat until stopped.
				music.setLoopCount(-1);

				// Play song... if on...
				if (midlet.musicOn)
					music.start();
				else
					menuItems[0][2] = soundPrefix + " " + toggleLabels[1];

			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Pintado del menu segun la pantalla actual
	 */
	public final void paint(Graphics g) { 
		try {
			if (!ready) {
				// Keys are ignored until the first paint. The splash then restarts at 25 frames,
				// about 1.5 s at 60 ms each.
				ready = true;
				splashTimer = 25;
			}
			try {
				switch (screenId) {
				case 0:
					g.setColor(16777215);
					g.fillRect(0, 0, 176, 208); // Fondo logo
					try {
						// The screen is drawn as 176 x 208.
						g.drawImage(image, 88, 90 - (image.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
					break;
				case 1:
					g.setColor(0);
					g.fillRect(0, 0, 176, 208); // fondo menu
					g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
					drawOption(g, selection, 0); // Pinta opcion sleccionada
					break;
				case 3:
					drawHelpLines(g, 5, creditsY);
					break;
				case 6: // Nos vamos, salida
					g.setFont(font);
					g.setColor(16777215);
					g.fillRect(0, 0, 176, 208);
					g.drawImage(image, 88, 90 - (image.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
					g.setColor(16631433);
					// The wrap width is 176 * 1.5 = 264.
					Oca.app.drawWrappedText(g, message, (short) 88, (short) 160, (short) (176 * 1.5f), Graphics.HCENTER | Graphics.TOP);
					break; 
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			System.out.println("Paint menu   " + e.toString() + "   " + screenId);
		}
	}

	/*
	 * Hilo del menu principal
	 */
	public final void run() {
		currentThread = Thread.currentThread();
		try {
			while (currentThread == updateThread) {
				frameStart = System.currentTimeMillis();
				try {
					// Splash timer
					if (screenId == 0 && splashTimer > 0) {
						splashTimer--;
						if (splashTimer == 0)
							showScreen((byte) 1);
					} // Animate
					if (screenId == 1 && scrollY < 0) {
						scrollY += 4;
						if (scrollY >= 0)
							scrollY = 0;
					}
					if (screenId == 3) { // Ayuda
						creditsY--;
						// Lines are 15 px apart, so with 20 lines the text restarts at the bottom
						// once it is above -300.
						if (creditsY < -(helpLines.length * 15))
							creditsY = 208;
					}
					repaint();
					serviceRepaints();
				} catch (Exception e) {
					// catch all for preventing crash in canvas thread
				}
				frameElapsed = System.currentTimeMillis() - frameStart;
				if (frameElapsed < frameDelay)
					synchronized (this) { 															
						this.wait(frameDelay - frameElapsed);
					}
			}
		} catch (Exception e) {
		}
	} 
	/*
	 *  Hilo para animacion del menu iniciar		
	 */
	final void startThread() {
		updateThread = null;
		// Replacing updateThread makes any earlier loop exit, since its thread no longer matches.
		updateThread = new Thread(this);
		updateThread.start();
	}
	/*
	 *  Detiene el hilo del menu	
	 */
	final void stopThread() {
		updateThread = null;
	}
	/*
	 *	Cambio de pantalla (portada, ayuda, etc)		
	 */	
	protected final void showScreen(byte s) {
		try {
			// The old image is dropped and collected before loading the next, so only one is held.
			// Only case 1 sets screenId; callers set 3 and 6 themselves.
			image = null;
			System.gc();
			switch (s) {
			case 0:
				image = Image.createImage("/logo.png");
				break;
			case 1:
				image = Image.createImage("/portada.png");
				screenId = 1;
				break;
			case 3:
				image = Image.createImage("/ayuda.png");
				break;
			}
		} catch (Exception e) {
		}
	}

	/*
	 *	Control de teclas en el menu		
	 */		
	protected final void keyPressed(int keyCode) {
		try {
			if (!ready) // Not Ready?
				return;
			int action = getGameAction(keyCode);
			// On the exit screen any key stops the music, saves and exits.
			if (screenId == 6) {
				try {
					music.stop();
					midlet.saveGame();
				} catch (Exception e) {
				}
				midlet.exitApp();
				return;
			}
			if (screenId == 3 && action == Canvas.FIRE) { // Ayuda
				showScreen((byte) 1);
				screenId = 1;
				selection = 3;
				return;
			}
			switch (action) {
			case Canvas.LEFT:
				selection--;
				if (selection == -1)
					selection = (byte) (menuItems[menuLevel].length - 1);
				// Without a save, Continue (1) is skipped on the main menu. LEFT from 2 lands on
				// 0, and RIGHT from 0 lands on 2.
				if (!midlet.hasSave && selection == 1 && menuLevel == 0)
					selection = 0;
				break;
			case Canvas.RIGHT:
				selection++;
				if (selection == menuItems[menuLevel].length)
					selection = 0;
				if (!midlet.hasSave && selection == 1 && menuLevel == 0)
					selection = 2;
				break;
			case Canvas.FIRE:
				if (menuLevel == 1) {
					// Handle prompt
					if (selection < 2) {
						// Nueva partida
						ready = false;
						midlet.hasSave = true;
						// Prompt option 0 is all players at this phone, option 1 against the phone, and
						// option 2 goes back.
						if (selection == 0)
							midlet.state.vsPhone = false;
						else
							midlet.state.vsPhone = true;
						// Ir al juego
						midlet.state.handleState(0);
						return;
					} else {
						menuLevel = 0;
						selection = 0;
						return;
					}
				} // Main menu...
				switch (selection) {
				case 0: // Nuevo juego
					menuLevel = 1;
					selection = 0;
					break;
				case 1: // Continuar partida
					ready = false;
					music.stop();
					stopThread();
					midlet.showBoard(1);
					// After handing over to the board, this canvas has no midlet and takes no
					// further menu actions.
					midlet = null;
					break;
				case 2:
					if (midlet.musicOn) { // Already on!
						menuItems[0][2] = soundPrefix + " " + toggleLabels[1];
						midlet.musicOn = false;
						music.stop();
					} else {
						menuItems[0][2] = soundPrefix + " " + toggleLabels[0];
						midlet.musicOn = true;
						music.start();
					}
					break;// Toggle sound
				case 3: // Ayuda
					// The wrap width is 160 - 8 = 152 px.
					Vector fragged = wrapText(TextFile.lines[0], 8, 160, font);
					helpLines = new String[fragged.size()];
					for (byte i = 0; i < helpLines.length; i++) {
						helpLines[i] = (String) (fragged.elementAt(i));
					}
					fragged.removeAllElements();
					showScreen((byte) 3);
					screenId = 3;
					creditsY = 208;
					break;// Help
				case 4:
					music.stop();
					message = TextFile.lines[1];
					showScreen((byte) 0);
					screenId = 6;
					creditsY = 176;
					break;// Credits
				}
			}
		} catch (Exception e) {
		}
	}

	/*
	 *	Libera recursos de memoria		
	 */	
	protected final void releaseResources() {
		stopThread();
		try {
			music.stop();
			music.deallocate();
			music = null;
		} catch (Exception e) {
		}
		// After this the canvas has no midlet, music or menu items and cannot be shown again.
		image = null;
		midlet = null;
		for (byte i = 0; i < menuItems.length; i++) {
			for (byte j = 0; j < menuItems[i].length; j++) {
				menuItems[i][j] = null;
			} // All empty
			menuItems[i] = null;
		} // All gone
		System.gc();
	}

	/*
	 * Text Drawing...
	 */
	protected final void drawOption(Graphics g, int i, int ps) {
		g.setColor(16711680);
		g.setFont(font); 
		g.drawString("< " + menuItems[menuLevel][i] + " >", 88, 80, Graphics.HCENTER | Graphics.TOP); 
	}
	
	/*
	 * Dibuja lineas...
	 */
	 protected final void drawHelpLines(Graphics g, int type, int y) {
		g.setFont(font);
		g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setColor(255);
		g.setClip(0, 10, 176, 194);
		short cy = (short) y;
		for (byte q = 0; q < helpLines.length; q++) {
			// Only lines inside -10..208 are drawn; the clip keeps text between rows 10 and 204.
			if (cy > -10 && cy < 208)
				g.drawString(helpLines[q], 8, cy, Graphics.LEFT | Graphics.TOP);
			cy += 15;
		}
		g.setClip(0, 0, 176, 208);
	}

	/*
	 * Ajuste el texto..
	 */
	protected final Vector wrapText(String str, int ps, int pd, Font fd) {
		// Longitud del texto inicial
		Vector pieces = new Vector();
		short length = (short) str.length();
		short stringLength = (short) (pd - ps);
		short streamPos = 0, last = 0, start = 0;
		String temp = "";
		char newChar;
		try {
			// checar los carateres del string
			for (streamPos = 0; streamPos < length; streamPos++) {
				newChar = str.charAt(streamPos);
				temp += newChar;
				// localizo espacio en el texto...
				if (newChar == ' ')
					last = streamPos;
				// Encontrado un salto de linea #...
				if (newChar == '#') {
					// '#' forces a break and is not copied into any line.
					pieces.addElement(str.substring(start, streamPos));
					last = start = (short) (streamPos + 1);
					temp = "";
					continue;
				}
				// El texto ya no cabe en la linea...
				if (fd.stringWidth(temp) > stringLength) {
					// This breaks at the last space. Scanning resumes just after it, so the space
					// itself is dropped and temp restarts from the new line's first character.
					pieces .addElement(str.substring(start, last));
					start = streamPos = last;
					temp = "";
					start++;
					last++;
				}
			}
			// agregar el resto del texto...
			if (start < length) {
				// Any text after the last break is kept; an empty string yields no lines.
				pieces.addElement(str.substring(start, str.length()));
			}
		} catch (Exception e) {
			System.out.println("Frag:"+e.toString());
		}
		return pieces;
	} 
}
