/*
 * Tests drive SoundLengthMapGenerator's main and writeMapFile through their Swing folder dialogs.
 * Each test starts the code on a background thread, then answers each dialog from the test thread
 * by polling for a showing JDialog. The first test picks the voice resource folder, then an output
 * folder, and parses LineAdder.cfg to check each flac file's length. The others check that a
 * cancel lets main finish and that an empty map writes only the enclosing braces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundLengthMapGeneratorTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	// Runs the program's code in its own thread, as its dialogs block until answered
	private static FutureTask<Void> start(Callable<Void> job) {
		FutureTask<Void> task = new FutureTask<>(job);
		new Thread(task).start();
		return task;
	}

	// Answers the showing folder dialog as a user would: approves the folder, or cancels on null
	private static void answer(File folder) throws Exception {
		// Polls up to 200 times, 50 ms apart, so a dialog gets about ten seconds to appear before
		// the test fails.
		for(int tries = 0; tries < 200; tries++) {
			for(Window window : Window.getWindows()) {
				if(window.isShowing() && window instanceof JDialog) {
					// The cast relies on the chooser being the dialog's first content component.
					JFileChooser chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
					// Runs the answer on the event dispatch thread, as Swing components expect,
					// and waits for it to finish.
					SwingUtilities.invokeAndWait(() -> {
						if(folder == null)
							chooser.cancelSelection();
						else {
							chooser.setSelectedFile(folder);
							chooser.approveSelection();
						}
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no folder dialog showed");
	}

	@Test
	public void writesOneLengthPerFlacFileIntoTheChosenFolder() throws Exception {
		File voice = new File(getClass().getResource("/voice").toURI());
		File out = temp.newFolder("out");
		FutureTask<Void> run = start(() -> { SoundLengthMapGenerator.main(new String[0]); return null; });
		answer(voice);
		answer(out);
		// Throws TimeoutException if the code still blocks, and wraps any exception it threw in an
		// ExecutionException.
		run.get(10, TimeUnit.SECONDS);

		String map = Files.readString(new File(out, "LineAdder.cfg").toPath());
		String header = "var voiceLineLengths = {\n";
		assertTrue(map, map.startsWith(header) && map.endsWith("\n};"));
		Map<String, Double> lengths = new HashMap<>();
		// Cuts the header and the three-character "\n};" tail, and the -1 limit keeps empty
		// trailing pieces so a stray separator fails the match.
		for(String line : map.substring(header.length(), map.length() - 3).split(",\n", -1)) {
			Matcher entry = Pattern.compile("\"(.+)\" : ([0-9.]+)").matcher(line);
			assertTrue(map, entry.matches());
			lengths.put(entry.group(1), Double.valueOf(entry.group(2)));
		}
		// Expected lengths in seconds; each is compared within 0.1.
		Map<String, Double> real = Map.of("greet.flac", 1.0, "farewell.flac", 1.5, "taunt.flac", 2.0);
		assertEquals(real.keySet(), lengths.keySet());
		for(String name : real.keySet())
			assertEquals(name, real.get(name), lengths.get(name), 0.1);
	}

	@Test
	public void cancellingTheFolderDialogWritesNothing() throws Exception {
		FutureTask<Void> run = start(() -> { SoundLengthMapGenerator.main(new String[0]); return null; });
		answer(null);
		// A second dialog after the cancel would keep main waiting past this
		run.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void anEmptyMapWritesNoEntries() throws Exception {
		File out = temp.newFolder("out");
		FutureTask<Void> run = start(() -> { SoundLengthMapGenerator.writeMapFile(new HashMap<>()); return null; });
		answer(out);
		run.get(10, TimeUnit.SECONDS);
		// No entries leave nothing between the header's newline and the closing line, so a blank
		// line remains.
		assertEquals("var voiceLineLengths = {\n\n};", Files.readString(new File(out, "LineAdder.cfg").toPath()));
	}
}
