/*
 * Moves entries from an old banned.txt in the data folder into the config. Every line not starting
 * with "#" is split on ';' and its first two fields are passed to mc.config.add. Once reading
 * ends, close deletes the file whenever it was opened, even if some lines failed.
 */
package org.norvetra.mpban;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;

public class banw {
	
	private Mpban mc;
	
	public banw (Mpban mc){
		this.mc = mc;
	}
	
	private File bannedworld;

	public void initFileVariables(){
		bannedworld = new File(mc.getDataFolder(), "banned.txt");
		checkfile();
	}

	private void checkfile(){
		if (bannedworld.exists()) {
			readFromFile(bannedworld);
		}
	}

	private void readFromFile(File file)  {

		BufferedReader b = null;

		try {

			b = new BufferedReader(new FileReader(file));

			for (String strLine = b.readLine(); strLine != null; strLine = b.readLine()) {

				if (!strLine.startsWith("#")) {

					try {

						String [] fs = strLine.split(";");
						// A line without ';' throws when reading fs[1]; that is logged and the
						// remaining lines are still read.
						mc.config.add(fs[0], "", fs[1], 0);

					} catch (Exception ex) {
						mc.logw(MessageFormat.format("Invalid banned in file.  Please delete {0}", file.getName()));
					}
				}
			}
		}catch (Exception ex) {
			mc.logw(MessageFormat.format("Problem reading from {0}.  Please delete it.", file.getName()));
		} finally {
			close(b, file);
		}
	}

	/**
	 * Deletes the file after closing it, so the conversion happens only once.
	 */
	private void close(Closeable stream, File file) {

		if (stream != null) {

			try {
				stream.close();

				if (file.delete()){
					mc.logi("Old file Converting to config.yml finished, the old file (banned.txt) are deleted.");
				}else{
					mc.logw("Error with the conversion of the file banned.txt to config.yml! You can delete banned.txt and ban the players again :(");
				}

			} catch (IOException ex) {
				mc.logw(MessageFormat.format("Failure to close a file stream, {0} ", ex));
			}
		}
	}
}
