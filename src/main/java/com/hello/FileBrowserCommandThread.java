/*
 * Runs one file-browser command on its own thread: it reads the command and displayable recorded
 * on HelloWorld.hw.fb and works through a chain of checks against the controls of the given
 * FileBrowser. The command can open the crop canvas, navigate back or close, swap the language
 * choices, or send an image to the ABBYY OCR client. Other commands recognise, translate and voice
 * an .amr recording or a .3gp video, or translate a document. A list selection builds the form for
 * the chosen file type, creating the choice groups that later command branches read. All file work
 * goes through the single static FileBrowser.fc connection, which each step opens and closes
 * before the next. Language and text-type selections are saved with gv.setRecordS and restored
 * when the forms are rebuilt.
 */
package com.hello;

import com.abbyy.ocrsdk.Client;
import com.abbyy.ocrsdk.Task;
import com.abbyy.ocrsdk.TextFieldSettings;
import com.gui.Utils;

import filesystem.Manager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import translate.Translator;

/**
 * A Thread whose run method handles a single command and then ends, so each command needs a new
 * instance.
 */
final class FileBrowserCommandThread extends Thread {
	/**
	 * Browser whose forms, choices, canvas and selection fields every branch reads and overwrites.
	 */
	private final FileBrowser fileBrowser;

	FileBrowserCommandThread(FileBrowser fb)
	{
		this.fileBrowser = fb;
	}
		
		/**
		 * The first several checks are separate ifs rather than else-ifs, so a failed canvas setup
		 * or a navigation command falls through to the later checks. Only the replace branch, the
		 * canvas success path and the skipped empty cut return early.
		 */
		public final void run() {
			
			// OK pressed on the OCR form, which gets the OK command only after its image loaded,
			// opens a crop canvas over that image. The canvas uses the same listener, so its OK
			// and Back come back through this method.
			if ((HelloWorld.hw.fb.command == FileBrowser.getOkCommand(fileBrowser)) && (HelloWorld.hw.fb.displayable == fileBrowser.form)) {
				try {
					fileBrowser.canvas = fileBrowser.new MyCanvas(fileBrowser.image);
					fileBrowser.canvas.addCommand(fileBrowser.sel);
					fileBrowser.canvas.addCommand(FileBrowser.getOkCommand(fileBrowser));
					fileBrowser.canvas.addCommand(FileBrowser.getBackCommand(fileBrowser));
					fileBrowser.canvas.setCommandListener(HelloWorld.hw.fb);
					HelloWorld.hw.display.setCurrent(fileBrowser.canvas);
					System.out.println("canvas displayed");
					return;
				} catch (Exception e) {
					System.out.println(e.toString());
					fileBrowser.form.append(e.toString()+"\n");
				}
			}
			// OK on the canvas crops. Nothing is cut when the canvas's x equals w or its y equals
			// h.
			if ((HelloWorld.hw.fb.command == FileBrowser.getOkCommand(fileBrowser)) && (HelloWorld.hw.fb.displayable == fileBrowser.canvas)) {
				if ((fileBrowser.canvas.x == fileBrowser.canvas.w) || (fileBrowser.canvas.y == fileBrowser.canvas.h)) {
					return;
				}
				System.out.println("cutted ");
				fileBrowser.cut(fileBrowser.canvas.cut());
			}
			if ((HelloWorld.hw.fb.command == FileBrowser.getBackCommand(fileBrowser)) && (HelloWorld.hw.fb.displayable == fileBrowser.canvas)) {
				HelloWorld.hw.display.setCurrent(fileBrowser.form);
			}
			// Back from the sub-menu returns to the menu, while the generic back command below
			// always returns to the file list.
			if ((HelloWorld.hw.fb.command == FileBrowser.getBackCommand(fileBrowser)) && (HelloWorld.hw.fb.displayable == fileBrowser.subMenu)) {
				HelloWorld.hw.display.setCurrent(fileBrowser.menu);
			}
			if (HelloWorld.hw.fb.command == fileBrowser.back) {
				HelloWorld.hw.display.setCurrent(fileBrowser.browser);
			}
			// The player is closed and both the player and the video-control references are
			// cleared before leaving, so a later video starts from null.
			if (HelloWorld.hw.fb.command == FileBrowser.getCloseCommand(fileBrowser)) {
				if (FileBrowser.getPlayer(fileBrowser) != null) {
					FileBrowser.getPlayer(fileBrowser).close();
					FileBrowser.setPlayer(fileBrowser,null);
					FileBrowser.setVideoControl( fileBrowser,null);
				}
				HelloWorld.hw.display.setCurrent(HelloWorld.hw.fb.current);
			}
			// Swaps the selections of the two language choices. fromChoice gets toChoice's old
			// index and toChoice gets fromChoice's old index. An index outside the other list's
			// size throws, and the catch leaves both selections unchanged.
			if (HelloWorld.hw.fb.command == fileBrowser.replace) {
				try {
			           int pos1=fileBrowser.toChoice.getSelectedIndex();
			           int pos2=fileBrowser.fromChoice.getSelectedIndex();
			           boolean b[]=new boolean[fileBrowser.fromChoice.size()];
	                   b[pos1]=true;
	                   fileBrowser.fromChoice.setSelectedFlags(b);
	                   b=new boolean[fileBrowser.toChoice.size()];
	                   b[pos2]=true;
	                   fileBrowser.toChoice.setSelectedFlags(b);
				} catch (Exception e) {
		
				}
				return;
			}
			// Every branch below works on the name taken here from the current list selection, not
			// on a name stored earlier.
			int i = fileBrowser.browser.getSelectedIndex();
			fileBrowser.selectedName = fileBrowser.browser.getString(i);
			// Runs OCR on the image at selectedPath. OK, process and back are removed from the
			// form so they are not offered again while the upload runs.
			if (HelloWorld.hw.fb.command == fileBrowser.process) {
				fileBrowser.form.removeCommand(FileBrowser.getOkCommand(fileBrowser));
				fileBrowser.form.removeCommand(fileBrowser.process);
				fileBrowser.form.removeCommand(fileBrowser.back);
				fileBrowser.form.setCommandListener(HelloWorld.hw.fb); 
				// The client is created once and reused. Its id and password are read from the
				// login fields only on that first creation.
				if (FileBrowser.getClient(fileBrowser) == null) {
					FileBrowser.setClient(fileBrowser,new Client());
					FileBrowser.getClient(fileBrowser).applicationId = HelloWorld.hw.abbylogin.getString();
					FileBrowser.getClient(fileBrowser).password = HelloWorld.hw.abbykey.getString();
				}
				TextFieldSettings settings = new TextFieldSettings();
				// langCodes maps the shown language name to the code parsed from ocrlang.txt when
				// the form was built.
				settings.setLanguage((String) fileBrowser.langCodes.get(fileBrowser.langChoice.getString(fileBrowser.langChoice.getSelectedIndex())));
                // Builds two comma lists from the text-type choice. With only indices 0 and 2
                // checked, typeFlags becomes "true,false,true,false,…" and types becomes
                // "normal,matrix". When nothing is checked, types falls back to "normal". The
                // trailing comma is then cut from both.
                boolean[] b=new boolean[fileBrowser.typeChoice.size()];
                fileBrowser.typeChoice.getSelectedFlags(b);
                String types=""; String typeFlags="";
                for (int i1=0;i1<b.length;i1++)
                {
                	if (b[i1]) {
                		typeFlags=typeFlags+"true,";
                		types=types+fileBrowser.typeChoice.getString(i1)+",";
                	} else typeFlags+="false,";
                }
                if (types.equals("")) types="normal,";
                types=types.substring(0,types.length()-1);
                typeFlags=typeFlags.substring(0,typeFlags.length()-1);
                System.out.println(types);
                // The flag list is saved so the next OCR form can restore the same checks, one
                // flag per choice index.
                HelloWorld.hw.gv.setRecordS("***texttype",typeFlags);
                settings.setTextType(types);
				try {
					fileBrowser.statusItem = new StringItem("", "");
					fileBrowser.form.append(fileBrowser.statusItem);
					fileBrowser.statusItem.setText(HelloWorld.hw.locale("Выгрузка...")+"\n");
					Task task = FileBrowser.getClient(fileBrowser).processTextField(fileBrowser.selectedPath, settings);
						// The result goes next to the image with the extension swapped for .txt.
						// For example, /e:/a/scan.jpg becomes /e:/a/scan.txt. The language index
						// is stored only after watchTask returns without throwing.
						FileBrowser.watchTask(fileBrowser,task,fileBrowser.selectedPath.substring(0,fileBrowser.selectedPath.lastIndexOf('.'))+".txt");
						HelloWorld.hw.gv.setRecordS("***cg123", "" +fileBrowser. langChoice.getSelectedIndex());
					// If the main form is showing by the time the task finishes, the answer is not
					// pushed to the result form.
					if (HelloWorld.hw.display.getCurrent() == HelloWorld.hw.mainForm) return;
						HelloWorld.hw.start.setString(FileBrowser.getClient(fileBrowser).getAnswer());
						HelloWorld.hw.display.setCurrent(HelloWorld.hw.resultForm);
				} catch (Exception e) {
					fileBrowser.form.append(e.toString());
				}
			}
			else if (HelloWorld.hw.fb.command == fileBrowser.amr) {
				try {
					// Both language indices are saved before any work, so they persist even if
					// recognition fails.
					HelloWorld.hw.gv.setRecordS("***from123", "" + fileBrowser.fromChoice.getSelectedIndex());
					HelloWorld.hw.gv.setRecordS("***to123", "" + fileBrowser.toChoice.getSelectedIndex());
					fileBrowser.form.append(HelloWorld.hw.locale("Обрабатываем...") + "\n");
					// The transcript is cached beside the recording, with ".amr" replaced by "_"
					// plus the source code plus ".txt". For example, rec.amr with source code ru
					// becomes rec_ru.txt. If the cache exists it is read back as UTF-8; otherwise
					// gs.toText recognises the audio.
					FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.selectedName, ".amr", "_" + HelloWorld.hw.getList().get(fileBrowser.fromChoice.getString(fileBrowser.fromChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					String rt;
					if (!FileBrowser.fc.exists()) {
						rt = HelloWorld.hw.gs.toText(fileBrowser.currDirName + fileBrowser.selectedName, (String) HelloWorld.hw.getList().get(fileBrowser.fromChoice.getString(fileBrowser.fromChoice.getSelectedIndex()))).trim();
					} else {
						InputStream il = FileBrowser.fc.openInputStream();
						// The whole file is read with one read call into a buffer sized from
						// fileSize().
						byte[] rb = new byte[(int) FileBrowser.fc.fileSize()];
						il.read(rb);
						il.close();
						rt = Utils.byteArrayToString(rb, "UTF-8");
					}
					FileBrowser.fc.close();
					// Only a non-empty transcript continues; otherwise gs.error is shown as an
					// alert and the method returns.
					if (!HelloWorld.reallyNull(rt)) {
						fileBrowser.form.append(rt + "\n");
						String to = (String) HelloWorld.hw.getList().get(fileBrowser.toChoice.getString(fileBrowser.toChoice.getSelectedIndex()));
						String from = (String) HelloWorld.hw.getList().get(fileBrowser.fromChoice.getString(fileBrowser.fromChoice.getSelectedIndex()));
						fileBrowser.form.append(HelloWorld.hw.locale("\u041f\u0435\u0440\u0435\u0432\u043e\u0434\u0438\u043c...") + "\n");
						// The transcript is written only when the cache file is absent, so an
						// existing cache is never overwritten.
						FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.selectedName, ".amr", "_" + HelloWorld.hw.getList().get(fileBrowser.fromChoice.getString(fileBrowser.fromChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
						if (!FileBrowser.fc.exists()) {
							FileBrowser.fc.create();
							OutputStream os = FileBrowser.fc.openOutputStream();
							os.write(rt.getBytes("UTF-8"));
							os.flush();
							os.close();
						}
						FileBrowser.fc.close();
						// The translation uses the same caching scheme with the target code, for
						// example rec_en.txt. It is read from there if present, otherwise fetched
						// through translate.
						FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.selectedName, ".amr", "_" + HelloWorld.hw.getList().get(fileBrowser.toChoice.getString(fileBrowser.toChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
						String translation;
						if (!FileBrowser.fc.exists()) {
							translation = HelloWorld.hw.translate(rt, from, to);
						} else {
							InputStream il = FileBrowser.fc.openInputStream();
							byte[] rb = new byte[(int) FileBrowser.fc.fileSize()];
							il.read(rb);
							il.close();
							translation = Utils.byteArrayToString(rb, "UTF-8");
						}
						
						FileBrowser.fc.close();
						// From here selectedName holds txtName, so the translation is written to a
						// path built from txtName rather than the original recording name. The
						// field keeps that value after the method returns.
						fileBrowser.selectedName = fileBrowser.txtName;
						FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.selectedName, ".amr", "_" + HelloWorld.hw.getList().get(fileBrowser.toChoice.getString(fileBrowser.toChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
						
						if (!FileBrowser.fc.exists()) {
							FileBrowser.fc.create();
							OutputStream os = FileBrowser.fc.openOutputStream();
							os.write(translation.getBytes("UTF-8"));
							os.flush();
							os.close();
						}
						FileBrowser.fc.close();
						fileBrowser.form.append(HelloWorld.hw.locale("Обрабатываем...") + "\n");


						try {
							    // Derives a folder name and an mp3 base name from the translation.
							    // Each is trimmed and falls back to its own fallback text when
							    // empty. If that fallback is also blank, run returns without
							    // voicing. Each name is truncated to 32 characters.
							    String txt=translation; String mp3Name=translation;
								txt=translation.trim();
								if (txt.length()==0)
								{
									if (HelloWorld.hw.textFallback.trim().length()==0) return;
									else txt=HelloWorld.hw.textFallback;
								}
								System.out.println("1");
								if (txt.length()>32) txt=txt.substring(0,32);
								System.out.println("11");
								HelloWorld.hw.destination.getString();
								mp3Name=mp3Name.trim();
								if (mp3Name.length()==0)
								{
									if (HelloWorld.hw.textFallback2.trim().length()==0) return;
									else mp3Name=HelloWorld.hw.textFallback2;
								}
								System.out.println("111");
								
								System.out.println(mp3Name);
								if (mp3Name.length()>32) mp3Name=mp3Name.substring(0,32);
								System.out.println("122");
								// Makes the names usable in paths. ":" becomes ".", and "/", "?",
								// '"' and "*" become "_", while "\r" is dropped. A newline becomes
								// a space in the folder name but is removed from the mp3 name. For
								// example, "Hello: how?\nok" gives folder "Hello. how_ ok" and mp3
								// name "Hello. how_ok".
								txt=Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(txt,":", "."),"/", "_"),"?", "_"),"\"", "_"),"*", "_"),"\n"," "),"\r","");
								mp3Name=Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(mp3Name,":", "."),"/", "_"),"?", "_"),"\"", "_"),"*", "_"),"\n",""),"\r","");
								System.out.println("12");
							
						// When the folder does not exist yet or is not a directory, it is created
						// and every non-empty audio chunk in gv.dt is written as index_name.mp3,
						// replacing any existing file. When the folder already exists, the text is
						// only voiced and played, and no files are written.
						FileBrowser.fc.open(fileBrowser.currDirName + txt ,Connector.READ_WRITE);
						if (!FileBrowser.fc.exists()||(!FileBrowser.fc.isDirectory())) {
							FileBrowser.fc.mkdir();
							FileBrowser.fc.close();
							HelloWorld.hw.gv.voice(translation+to,translation,to);
							HelloWorld.hw.gv.play();
							// If voicing produced no data, the list is shown and run ends without
							// the "done" message.
							if ((HelloWorld.hw.gv.dt==null)||(HelloWorld.hw.gv.dt.length==0)) {
								System.out.println("7777");
								HelloWorld.hw.display.setCurrent(fileBrowser.browser);
								return;
							}
							System.out.println("1334");
					for (int i1=0;i1<HelloWorld.hw.gv.dt.length;i1++)
					{

						if (HelloWorld.hw.gv.dt[i1].length!=0)
						{
							FileBrowser.fc.open(fileBrowser.currDirName + txt + "/" +(i1)+"_"+ mp3Name +".mp3" ,Connector.READ_WRITE);
							if (FileBrowser.fc.exists())
							{
							  FileBrowser.fc.delete();
							}
							FileBrowser.fc.create();
							OutputStream os = FileBrowser.fc.openOutputStream();
							os.write(HelloWorld.hw.gv.dt[i1]);
							
							os.flush();
							os.close();
							FileBrowser.fc.close();
						}
					}
					// Clearing dt keeps the next voicing from reusing these chunks.
					HelloWorld.hw.gv.dt = null;
				} else {
					FileBrowser.fc.close();
					HelloWorld.hw.gv.voice(translation+to,translation,to);
					HelloWorld.hw.gv.play();
					if ((HelloWorld.hw.gv.dt==null)||(HelloWorld.hw.gv.dt.length==0)) {
						System.out.println("7777");
						HelloWorld.hw.display.setCurrent(fileBrowser.browser);
						return;
					}
					System.out.println("133");
				}
						System.out.println("13");
						fileBrowser.form.append(HelloWorld.hw.locale("Готово!") + "\n");
				} catch (Exception e) {
					System.out.println(e.toString());
				}
					} else {
						HelloWorld.hw.alert(HelloWorld.hw.locale("Ошибка"), HelloWorld.hw.gs.error, fileBrowser.form);
						return;
					}
					HelloWorld.hw.display.setCurrent(fileBrowser.browser);
				} catch (Exception e) {
					HelloWorld.hw.display.setCurrent(fileBrowser.browser);
					HelloWorld.hw.alert("", e.toString(), fileBrowser.browser);
				}

			}
			else if (HelloWorld.hw.fb.command == fileBrowser.video) {
				try {
					HelloWorld.hw.gv.setRecordS("***from123", "" + fileBrowser.fromChoice.getSelectedIndex());
					HelloWorld.hw.gv.setRecordS("***to123", "" + fileBrowser.toChoice.getSelectedIndex());
					fileBrowser.form.append(HelloWorld.hw.locale("Обрабатываем видео...") + "\n");
					// A video is handled through an .amr file named after it. convertAMR runs only
					// when that file is missing, so an earlier conversion is reused.
					FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.selectedName, ".3gp", ".amr"), Connector.READ_WRITE);
					String rt;
					if (!FileBrowser.fc.exists()) {
						fileBrowser.convertAMR(fileBrowser.currDirName + fileBrowser.selectedName);
					}
					FileBrowser.fc.close();
					fileBrowser.form.append(HelloWorld.hw.locale("Обрабатываем звук...") + "\n");
					// The transcript cache is keyed on the .3gp name. Recognition reads the .amr,
					// whose path is made by cutting the last four characters of the name and
					// adding ".amr".
					FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.selectedName, ".3gp", "_" + HelloWorld.hw.getList().get(fileBrowser.fromChoice.getString(fileBrowser.fromChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
					if (!FileBrowser.fc.exists()) {
						rt = HelloWorld.hw.gs.toText(fileBrowser.currDirName + fileBrowser.selectedName.substring(0, fileBrowser.selectedName.length() - ".3gp".length()) + ".amr", (String) HelloWorld.hw.getList().get(fileBrowser.fromChoice.getString(fileBrowser.fromChoice.getSelectedIndex()))).trim();
					} else {
						InputStream il = FileBrowser.fc.openInputStream();
						byte[] rb = new byte[(int) FileBrowser.fc.fileSize()];
						il.read(rb);
						il.close();
						rt = Utils.byteArrayToString(rb, "UTF-8");
					}
					FileBrowser.fc.close();
					if (!HelloWorld.reallyNull(rt)) {
						String to = (String) HelloWorld.hw.getList().get(fileBrowser.toChoice.getString(fileBrowser.toChoice.getSelectedIndex()));
						String from = (String) HelloWorld.hw.getList().get(fileBrowser.fromChoice.getString(fileBrowser.fromChoice.getSelectedIndex()));
						
						// Both cache writes and the translation lookup build their paths from
						// txtName with ".3gp" replaced, so they use a different base name from the
						// transcript lookup above.
						FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.txtName, ".3gp", "_" + HelloWorld.hw.getList().get(fileBrowser.fromChoice.getString(fileBrowser.fromChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
						if (!FileBrowser.fc.exists()) {
							FileBrowser.fc.create();
							OutputStream os = FileBrowser.fc.openOutputStream();
							os.write(rt.getBytes("UTF-8"));
							os.flush();
							os.close();
						}
						FileBrowser.fc.close();
						
						
						FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.txtName, ".3gp", "_" + HelloWorld.hw.getList().get(fileBrowser.toChoice.getString(fileBrowser.toChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
						String translation;
						if (!FileBrowser.fc.exists()) {
							translation = HelloWorld.hw.translate(rt, from, to);
						} else {
							InputStream il = FileBrowser.fc.openInputStream();
							byte[] rb = new byte[(int) FileBrowser.fc.fileSize()];
							il.read(rb);
							il.close();
							translation = Utils.byteArrayToString(rb, "UTF-8");
						}
						FileBrowser.fc.close();
						
						FileBrowser.fc.open(Utils.replace(fileBrowser.currDirName + fileBrowser.txtName, ".3gp", "_" + HelloWorld.hw.getList().get(fileBrowser.toChoice.getString(fileBrowser.toChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
						if (!FileBrowser.fc.exists()) {
							FileBrowser.fc.create();
							OutputStream os = FileBrowser.fc.openOutputStream();
							os.write(translation.getBytes("UTF-8"));
							os.flush();
							os.close();
						}
						FileBrowser.fc.close();
						fileBrowser.form.append(HelloWorld.hw.locale("Обрабатываем...") + "\n");


						// Same folder naming and voicing as the recording branch. A return inside
						// this block also skips the video player below, but an exception here only
						// prints and the player still opens.
						try {
							    String txt=translation; String mp3Name=translation;
								txt=translation.trim();
								if (txt.length()==0)
								{
									if (HelloWorld.hw.textFallback.trim().length()==0) return;
									else txt=HelloWorld.hw.textFallback;
								}
								System.out.println("1");
								if (txt.length()>32) txt=txt.substring(0,32);
								System.out.println("11");
								mp3Name=mp3Name.trim();
								if (mp3Name.length()==0)
								{
									if (HelloWorld.hw.textFallback2.trim().length()==0) return;
									else mp3Name=HelloWorld.hw.textFallback2;
								}
								System.out.println("111");
								
								System.out.println(mp3Name);
								if (mp3Name.length()>32) mp3Name=mp3Name.substring(0,32);
								System.out.println("122");
								txt=Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(txt,":", "."),"/", "_"),"?", "_"),"\"", "_"),"*", "_"),"\n"," "),"\r","");
								mp3Name=Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(mp3Name,":", "."),"/", "_"),"?", "_"),"\"", "_"),"*", "_"),"\n",""),"\r","");
								System.out.println("12");
							
						FileBrowser.fc.open(fileBrowser.currDirName + txt ,Connector.READ_WRITE);
						if (!FileBrowser.fc.exists()||(!FileBrowser.fc.isDirectory())) {
							FileBrowser.fc.mkdir();
							FileBrowser.fc.close();
							HelloWorld.hw.gv.voice(translation+to,translation,to);
							HelloWorld.hw.gv.play();
							if ((HelloWorld.hw.gv.dt==null)||(HelloWorld.hw.gv.dt.length==0)) {
								System.out.println("7777");
								HelloWorld.hw.display.setCurrent(fileBrowser.browser);
								return;
							}
							System.out.println("1334");
					for (int i1=0;i1<HelloWorld.hw.gv.dt.length;i1++)
					{
						if (HelloWorld.hw.gv.dt[i1].length!=0)
						{
							FileBrowser.fc.open(fileBrowser.currDirName + txt + "/" +(i1)+"_"+ mp3Name +".mp3" ,Connector.READ_WRITE);
							if (FileBrowser.fc.exists())
							{
							  FileBrowser.fc.delete();
							}
							FileBrowser.fc.create();
							OutputStream os = FileBrowser.fc.openOutputStream();
							os.write(HelloWorld.hw.gv.dt[i1]);
							
							os.flush();
							os.close();
							FileBrowser.fc.close();
						}
					}
					HelloWorld.hw.gv.dt = null;
				} else {
					FileBrowser.fc.close();
					HelloWorld.hw.gv.voice(translation+to,translation,to);
					HelloWorld.hw.gv.play();
					if ((HelloWorld.hw.gv.dt==null)||(HelloWorld.hw.gv.dt.length==0)) {
						System.out.println("7777");
						HelloWorld.hw.display.setCurrent(fileBrowser.browser);
						return;
					}
					System.out.println("133");
				}
						System.out.println("13");
				} catch (Exception e) {
					System.out.println(e.toString());
				}
						fileBrowser.form.append(HelloWorld.hw.locale("Готово!") + "\n");
						// The player receives both the transcript and the translation.
						VideoPlayer vp = new VideoPlayer(rt, translation);
						HelloWorld.hw.display.setCurrent(vp);
						vp.playVideo();
					} else {
						HelloWorld.hw.alert(HelloWorld.hw.locale("Ошибка"), HelloWorld.hw.gs.error, fileBrowser.form);
					}
				} catch (Exception e) {
					HelloWorld.hw.display.setCurrent(fileBrowser.browser);
					HelloWorld.hw.alert("", e.toString(), fileBrowser.browser);
				}

			}
			
			else if (HelloWorld.hw.fb.command == fileBrowser.trans) {
				try {
					HelloWorld.hw.gv.setRecordS("***to123", "" + fileBrowser.toChoice.getSelectedIndex());
					// The document is sent with source "auto" and the chosen target code. The text
					// length is added to the Translator.chars counter.
					String ts=HelloWorld.hw.gs.docToText(fileBrowser.selectedPath,"auto",(String) HelloWorld.hw.getList().get( fileBrowser.toChoice.getString( fileBrowser.toChoice.getSelectedIndex())));
			        Translator.chars+=ts.length();
		
					// Both text fields receive the same returned text before the result form is
					// shown.
					HelloWorld.hw.start.setString(ts);
					HelloWorld.hw.destination.setString(ts);
					HelloWorld.hw.display.setCurrent(HelloWorld.hw.resultForm);
					if (!HelloWorld.reallyNull(ts))
					{
						// The result is saved as the document path plus "_" plus the code plus
						// ".txt". For example, doc.pdf with code en becomes doc.pdf_en.txt. An
						// existing file is deleted first so the result always replaces it.
						FileBrowser.fc.open(fileBrowser.selectedPath+"_" + HelloWorld.hw.getList().get( fileBrowser.toChoice.getString( fileBrowser.toChoice.getSelectedIndex() )) + ".txt" ,Connector.READ_WRITE);

						if (FileBrowser.fc.exists())
						{
						  FileBrowser.fc.delete();
						}
						FileBrowser.fc.create();
						OutputStream os = FileBrowser.fc.openOutputStream();
						os.write(ts.getBytes("UTF-8"));
						
						os.close();
						FileBrowser.fc.close();
					}
				}
				catch (Exception e)
				{
					HelloWorld.hw.display.setCurrent(fileBrowser.browser);
					HelloWorld.hw.alert("", e.toString(), fileBrowser.browser);
				}
			}
			else if (HelloWorld.hw.fb.command == fileBrowser.trans2) {
				try {
					HelloWorld.hw.gv.setRecordS("***to123", "" + fileBrowser.toChoice.getSelectedIndex());
					String ts=HelloWorld.hw.gs.docToText(fileBrowser.selectedPath,"auto",(String) HelloWorld.hw.getList().get( fileBrowser.toChoice.getString( fileBrowser.toChoice.getSelectedIndex())));
					Translator.chars+=ts.length();
					HelloWorld.hw.display.setCurrent(fileBrowser.browser);
					if (!HelloWorld.reallyNull(ts))
					{
						FileBrowser.fc.open(fileBrowser.selectedPath+"_" + HelloWorld.hw.getList().get( fileBrowser.toChoice.getString( fileBrowser.toChoice.getSelectedIndex() )) + ".txt" ,Connector.READ_WRITE);

						if (FileBrowser.fc.exists())
						{
						  FileBrowser.fc.delete();
						}
						FileBrowser.fc.create();
						OutputStream os = FileBrowser.fc.openOutputStream();
						os.write(ts.getBytes("UTF-8"));
						
						os.close();
						FileBrowser.fc.close();
					}
				}
				catch (Exception e)
				{
					HelloWorld.hw.display.setCurrent(fileBrowser.browser);
					HelloWorld.hw.alert("", e.toString(), fileBrowser.browser);
				}
			}
			else if ((HelloWorld.hw.fb.command == List.SELECT_COMMAND) && (HelloWorld.hw.fb.displayable == fileBrowser.browser)) {
				// Names ending in "/" or ".." are directories and are navigated into. Other names
				// are dispatched by lower-cased extension, but only when the browser was not
				// opened from the root-folder screen.
				if ((fileBrowser.selectedName.endsWith("/")) || (fileBrowser.selectedName.endsWith(".."))) {
					FileBrowser.changeDirectory(fileBrowser,fileBrowser.selectedName);
					FileBrowser.refreshBrowser(fileBrowser);
				} else {
					if (HelloWorld.hw.fb.current != HelloWorld.hw.rootFolder) {
						if (Utils.toLowerCase(fileBrowser.selectedName).endsWith(".txt") ||
							Utils.toLowerCase(fileBrowser.selectedName).endsWith(".doc") ||
							Utils.toLowerCase(fileBrowser.selectedName).endsWith(".pdf") ||
							Utils.toLowerCase(fileBrowser.selectedName).endsWith(".rtf") ||
							Utils.toLowerCase(fileBrowser.selectedName).endsWith(".xls") ||
							Utils.toLowerCase(fileBrowser.selectedName).endsWith(".ppt")) {
							fileBrowser.selectedPath = fileBrowser.currDirName + fileBrowser.selectedName;
						
							// The document form is rebuilt from scratch on each selection with
							// back and both translate commands. Each language gets a flag image,
							// and a flag that fails to load is left null.
							fileBrowser.form = null;
							fileBrowser.form = new Form("GoogleTranslate");
							fileBrowser.form.addCommand(fileBrowser.back);
							fileBrowser.form.addCommand(fileBrowser.trans);
							fileBrowser.form.addCommand(fileBrowser.trans2);
							String[] sl = HelloWorld.hw.getSortedKeys();
							Image[] il = new Image[HelloWorld.hw.getSortedKeys().length];
							for (int i1 = 0; i1 < il.length; i1++) {
								try {
									il[i1] = HelloWorld.hw.loadimage("/countries/" + ((String) HelloWorld.hw.getList().get(sl[i1])).toUpperCase() + ".png");
								} catch (Exception e) {
								}
							}
							fileBrowser.toChoice = new ChoiceGroup(HelloWorld.hw.locale("На"), Choice.POPUP, sl, il);
							// English is preselected, then replaced by the saved target index when
							// one exists. A bad or out-of-range stored value throws, and the catch
							// keeps English.
							fileBrowser.toChoice.setSelectedIndex(HelloWorld.hw.pos("en"), true);
							try {
								if (HelloWorld.hw.gv.availableRecordS("***to123")) {
									int pos1 = Integer.parseInt(HelloWorld.hw.gv.getRecordS("***to123"));
									boolean[] b = new boolean[fileBrowser.toChoice.size()];
									b[pos1] = true;
									fileBrowser.toChoice.setSelectedFlags(b);
								}

							} catch (Exception e) {
							}
							fileBrowser.form.append(fileBrowser.toChoice);
							fileBrowser.form.setCommandListener(HelloWorld.hw.fb);
							HelloWorld.hw.display.setCurrent(fileBrowser.form);
						} else if (Utils.toLowerCase(fileBrowser.selectedName).endsWith(".jpg")|| Utils.toLowerCase(fileBrowser.selectedName).endsWith(".jpeg")||Utils.toLowerCase(fileBrowser.selectedName).endsWith(".gif")|| Utils.toLowerCase(fileBrowser.selectedName).endsWith(".png")||Utils.toLowerCase(fileBrowser.selectedName).endsWith(".bmp")||Utils.toLowerCase(fileBrowser.selectedName).endsWith(".dcx")||Utils.toLowerCase(fileBrowser.selectedName).endsWith(".tif")||Utils.toLowerCase(fileBrowser.selectedName).endsWith(".tiff") ){
								fileBrowser.selectedPath = fileBrowser.currDirName + fileBrowser.selectedName;
								System.out.println(Utils.convUnicodeToCp1251("100500 " + fileBrowser.selectedPath));
								try {

									// The OCR form starts with only process and back. The inner
									// try means an unreadable or undecodable image leaves the form
									// without a picture and without the OK command, so the crop
									// canvas cannot be opened.
									fileBrowser.form = null;
									fileBrowser.form = new Form("ABBYY OCR SDK");
									fileBrowser.form.addCommand(fileBrowser.process);
									fileBrowser.form.addCommand(fileBrowser.back);
									System.out.println(Utils.convUnicodeToCp1251("100500 form created"));
									try {
										try {
											// The shared connection is created lazily here, since
											// this branch may be the first to touch a file.
											if (FileBrowser.fc == null) FileBrowser.fc = Manager.create();

											FileBrowser.fc.open(fileBrowser.currDirName + fileBrowser.selectedName, Connector.READ);
											DataInputStream is = FileBrowser.fc.openDataInputStream();
											byte[] data = new byte[(int) FileBrowser.fc.fileSize()];
											is.readFully(data);
											is.close();
											FileBrowser.fc.close();

											fileBrowser.image = Image.createImage(data, 0, data.length);
											System.out.println(Utils.convUnicodeToCp1251("100500 image created"));

											fileBrowser.form.append(fileBrowser.image);
											fileBrowser.form.addCommand(FileBrowser.getOkCommand(fileBrowser));
										} catch (Exception e) {
										}
										// Each line of ocrlang.txt is split at its first space,
										// with the code before it and the shown name after it. A
										// line like "eng English" adds "English" to the choice and
										// maps it to "eng". Lines without a space are skipped, and
										// the map is cleared first so no names from a previous
										// form remain.
										String[] lst = Utils.splitString(fileBrowser.readAsset("res/ocrlang.txt"), "\n");
										System.out.println(Utils.convUnicodeToCp1251("100500 list loaded"));
										Vector vct = new Vector();
										if (fileBrowser.langCodes==null) fileBrowser.langCodes = new Hashtable();
										fileBrowser.langCodes.clear();
										System.out.println(Utils.convUnicodeToCp1251("100500 list parsed " + lst.length));
										for (int i1 = 0; i1 < lst.length; i1++) {
											int realpos = lst[i1].indexOf(" ");
											if (realpos != -1) {
												vct.addElement(lst[i1].substring(realpos, lst[i1].length()).trim());
												fileBrowser.langCodes.put(lst[i1].substring(realpos, lst[i1].length()).trim(), lst[i1].substring(0, realpos).trim());
											}
										}
										System.out.println(Utils.convUnicodeToCp1251("100500 list loaded done"));
										lst = new String[vct.size()];
										vct.copyInto(lst);
										vct.removeAllElements();
										System.out.println(Utils.convUnicodeToCp1251("100500 lang created"));
										fileBrowser.langChoice = new ChoiceGroup(HelloWorld.hw.locale("Язык на изображении/документе"), Choice.POPUP, lst, null);
										fileBrowser.form.append(fileBrowser.langChoice);

						
										String[] sl = HelloWorld.hw.getSortedKeys();
										Image[] il = new Image[HelloWorld.hw.getSortedKeys().length];
										for (int i1 = 0; i1 < il.length; i1++) {
											try {
												il[i1] = HelloWorld.hw.loadimage("/countries/" + ((String) HelloWorld.hw.getList().get(sl[i1])).toUpperCase() + ".png");
											} catch (Exception e) {
											}
										}

										System.out.println(Utils.convUnicodeToCp1251("100500 type created"));
										// Ten fixed text types with multiple selection. Their
										// order fixes the meaning of each flag saved under
										// ***texttype.
										fileBrowser.typeChoice = new ChoiceGroup(HelloWorld.hw.locale("Тип текста"), Choice.MULTIPLE,new String []{"normal","typewriter","matrix","index","handprinted","ocrA","ocrB","e13b","cmc7","gothic"}, null);
										Image img=null;
										try {
											img=Image.createImage("/res/help.png");
										} catch (Exception e) {
											img=null;
										}
										// The help button uses CMD_SELECT with the shared
										// listener.
										fileBrowser.helpItem = new ImageItem(HelloWorld.hw.locale("Помощь") + "\n", img, Item.LAYOUT_CENTER, null, Item.BUTTON);
										fileBrowser.helpItem.addCommand(fileBrowser.CMD_SELECT);
										fileBrowser.form.append(fileBrowser.helpItem);
										fileBrowser.helpItem.setItemCommandListener(HelloWorld.hw.fb);
										fileBrowser.ready = false;
										fileBrowser.infoItem = new StringItem("", "");
										fileBrowser.form.append(fileBrowser.infoItem);
										fileBrowser.form.append(fileBrowser.typeChoice);
										System.out.println(Utils.convUnicodeToCp1251("100500 restore created"));
										// Restores the saved text-type flags and OCR language.
										// Each "true" entry checks the item at the same index. An
										// exception in the first restore also skips the language
										// restore, since both share one try.
										try {
											if (HelloWorld.hw.gv.availableRecordS("***texttype")) {
												String[] tt=Utils.splitString(HelloWorld.hw.gv.getRecordS("***texttype"),",");
                                                boolean b[]=new boolean[fileBrowser.typeChoice.size()];
                                                for (int i1=0;i1<tt.length;i1++)
                                                {
                                                	if (tt[i1].equals("true")) b[i1]=true;
                                                }
                                                fileBrowser.typeChoice.setSelectedFlags(b);
											}
											if (HelloWorld.hw.gv.availableRecordS("***cg123")) {
                                               int pos1 = Integer.parseInt(HelloWorld.hw.gv.getRecordS("***cg123"));
                                               boolean b[]=new boolean[fileBrowser.langChoice.size()];
                                               b[pos1]=true;
                                                fileBrowser.langChoice.setSelectedFlags(b);
											}
										} catch (Exception e)
										{
											
										}
										fileBrowser.form.setCommandListener(HelloWorld.hw.fb);
									} catch (Exception e) {
										e.printStackTrace();
										System.out.println(Utils.convUnicodeToCp1251("100500 " + e.toString()));
									}
									// The form is shown even if building its controls failed
									// partway, because that failure is only printed.
									HelloWorld.hw.display.setCurrent(fileBrowser.form);
								} catch (Exception d) {

									HelloWorld.hw.display.setCurrent(fileBrowser.browser);
								}
						} else if (Utils.toLowerCase(fileBrowser.selectedName).endsWith(".amr")){
							// An .amr file is handed to a new thread running the shared listener
							// object instead of being processed here.
							new Thread(HelloWorld.hw.fb).start();
						} else if (Utils.toLowerCase(fileBrowser.selectedName).endsWith(".3gp")){
								// selectedPath must be set before videoprocess runs.
								fileBrowser.selectedPath = fileBrowser.currDirName + fileBrowser.selectedName;
						
								fileBrowser.videoprocess();
						}
					}
				}
			} else if ((HelloWorld.hw.fb.command == fileBrowser.exit) && (HelloWorld.hw.fb.displayable == fileBrowser.browser)) {
				// Leaving the browser from the root-folder screen chooses the work folder. The
				// MIDlet-Name property and a slash are appended to the current directory, and that
				// subfolder is created if missing. Errors are ignored.
				if (fileBrowser.current == HelloWorld.hw.rootFolder) {
					if (!HelloWorld.reallyNull(fileBrowser.currDirName)) {
						try {
							fileBrowser.currDirName = fileBrowser.currDirName + HelloWorld.hw.getAppProperty("MIDlet-Name") + "/";
							FileBrowser.fc.open(fileBrowser.currDirName, Connector.READ_WRITE);
							if (!FileBrowser.fc.exists()||(!FileBrowser.fc.isDirectory())) {
								FileBrowser.fc.mkdir();
								FileBrowser.fc.close();
							} else FileBrowser.fc.close();

						} catch (Exception e) {
						}
					}
					// The chosen folder is shown in the work-folder field and saved under
					// ***folder before returning to the calling screen.
					HelloWorld.hw.workfolder.setString(fileBrowser.currDirName);
					HelloWorld.hw.gv.setRecordS("***folder", fileBrowser.currDirName);
					HelloWorld.hw.display.setCurrent(fileBrowser.current);
				} else
					HelloWorld.hw.display.setCurrent(fileBrowser.menu);
			}
			else if ((HelloWorld.hw.fb.command == fileBrowser.exit) && (HelloWorld.hw.fb.displayable == fileBrowser.menu))
			{
				HelloWorld.hw.display.setCurrent(HelloWorld.hw.menu);
			}
		}
}
