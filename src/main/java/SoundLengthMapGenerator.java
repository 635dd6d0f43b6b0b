/*
 * Builds a JavaScript-style object literal that maps FLAC file names to estimated durations in
 * seconds and saves it as LineAdder.cfg. main asks for a directory and scans each of its
 * subdirectories, one level down, for .flac files. Each file's duration comes from getDuration,
 * and writeMapFile then asks for an output directory.
 */
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import javax.swing.JFileChooser;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

public class SoundLengthMapGenerator {
	// Estimates the length in seconds from the file size and the bit rate in kbit/s
	public static double getDuration(File target) throws Exception {
	    AudioFile audioFile = AudioFileIO.read(target);
	    AudioHeader audioHeader = audioFile.getAudioHeader();
	    // For example, 2,000,000 bytes at 800 kbit/s gives 16,000,000 bits / 800,000 = 20 seconds.
	    return (target.length()*8) / ((double) 1000 * audioHeader.getBitRateAsNumber());
	}
	
	public static void writeMapFile(HashMap<String, Double> map) throws Exception {
		String output = "var voiceLineLengths = {\n";
		for(String key : map.keySet())
			output += "\"" + key + "\" : " + map.get(key) + ",\n";
		// Drops the comma after the last entry; with an empty map there is no comma, so only the
		// braces are written.
		int lastComma = output.lastIndexOf(',');
		if(lastComma >= 0)
			output = output.substring(0, lastComma);
		output += "\n};";
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = fileChooser.showOpenDialog(fileChooser);
		if(result == JFileChooser.APPROVE_OPTION) {
			File outputFile = new File(fileChooser.getSelectedFile(), "LineAdder.cfg");
			if(!outputFile.exists())
				outputFile.createNewFile();
			// FileWriter replaces any existing content of the file.
			FileWriter writer = new FileWriter(outputFile);
			System.out.println(output);
			writer.write(output);
			writer.close();
		}
	}
	
	public static void main(String[] args) throws Exception {
		HashMap<String, Double> map = new HashMap<>();
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = fileChooser.showOpenDialog(fileChooser);
		if(result == JFileChooser.APPROVE_OPTION) {
			for(File folder : fileChooser.getSelectedFile().listFiles()) {
				File[] folderFiles = folder.listFiles();
				// Plain files in the selected directory have no children
				if(folderFiles == null)
					continue;
				for(File f : folderFiles) {
					if(f.getName().endsWith(".flac")) {
						// Keys are bare file names, so a later file with the same name in another
						// subfolder replaces the earlier entry.
						map.put(f.getName(), getDuration(f));
					}
				}
			}
			writeMapFile(map);
		}
		
	}

}
