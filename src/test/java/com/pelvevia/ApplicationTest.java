/*
 * Drives one shared Spring context and its Swing window the way a user would, and checks the rows,
 * page label, titles and dialogs that result, plus the service the window uses. The context,
 * window and service are started once and kept in static fields, so each test points the root text
 * field at its own temporary folder before refreshing. Every change to components runs on the
 * event queue. Actions that may open a modal dialog or start a refresh are queued without waiting.
 * The test then polls: for the busy title to come and go, or for a showing dialog, which it
 * answers by button.
 */
package com.pelvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvevia.domain.MyFile;
import com.pelvevia.ihm.AppSwing;
import com.pelvevia.ihm.MyFileModeleObjet;
import com.pelvevia.service.MyFileService;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * What the program does, through the context and the window that Application starts. The
 * window is shared, so the start test runs first, before any title change.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApplicationTest {
	/**
	 * Closed in stop after every test has run; all tests share it.
	 */
	private static ConfigurableApplicationContext ctx;
	/**
	 * The same window serves every test, so the selected page size and last rows carry over from
	 * one test to the next.
	 */
	private static AppSwing frame;
	private static MyFileService service;

	/**
	 * JUnit gives each test new folders under a fresh directory and deletes them after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * headless(false) is needed to show a Swing window at all; web(false) starts the context with
	 * no web server.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// As Application.startAppSwing does.
		ctx = new SpringApplicationBuilder(Application.class).headless(false).web(false).run();
		frame = ctx.getBean(AppSwing.class);
		service = ctx.getBean(MyFileService.class);
		// invokeAndWait returns only once the window is visible, so the first test can check
		// isShowing at once.
		EventQueue.invokeAndWait(() -> frame.setVisible(true));
	}

	@AfterClass
	public static void stop() {
		frame.dispose();
		ctx.close();
	}

	@Test
	public void applicationShowsWindow() throws Exception {
		assertTrue(frame.isShowing());
		assertEquals("Nettoyage File System", frame.getTitle());
		// Read by reflection: the window must hold the very bean the context gives out.
		assertSame(service, ReflectionTestUtils.getField(frame, "service"));
		// With nothing listed, the page buttons must not throw; invokeAndWait would pass such an
		// error on and fail the test.
		press("<");
		press(">");
	}

	@Test
	public void choisirRacineAfterRefreshScansChosenRoot() throws Exception {
		// An earlier scan of another root shows that the chosen root's rows replace it.
		root(files(1));
		refresh("Refresh");
		File root = files(2);
		click("Choisir Racine");
		JFileChooser chooser = find(dialog(), JFileChooser.class, c -> true);
		EventQueue.invokeAndWait(() -> {
			chooser.setSelectedFile(root);
			chooser.approveSelection();
		});
		refreshed();
		assertEquals(root.getPath(), find(frame, JTextField.class, t -> true).getText());
		assertEquals("Nettoyage File System : " + root, frame.getTitle());
		assertEquals(paths(root, "f00.txt", "f01.txt"), paths(rows()));
	}

	@Test
	public void doubleClickShowsTextOrRefusesBigFile() throws Exception {
		File root = tmp.newFolder();
		// The expected text ends with a newline the file lacks.
		Files.write(new File(root, "a.txt").toPath(), "bonjour\nle monde".getBytes());
		try (RandomAccessFile big = new RandomAccessFile(new File(root, "b.bin"), "rw")) {
			// 100,000,000 bytes, the size the refusal message is expected to quote.
			big.setLength(100000000);
		}
		root(root);
		refresh("Refresh");
		doubleClick(0);
		JDialog viewer = dialog();
		assertEquals("voir fichier " + root + "/a.txt", viewer.getTitle());
		assertEquals("bonjour\nle monde\n", find(viewer, JTextArea.class, t -> true).getText());
		// Closed first, or dialog() could pick the viewer instead of the option pane.
		EventQueue.invokeAndWait(viewer::dispose);
		doubleClick(1);
		assertEquals("Fichier trop gros. Size=100000000", answer("OptionPane.okButtonText"));
	}

	@Test
	public void notADirectoryShowsError() throws Exception {
		File file = tmp.newFile();
		root(file);
		click("Refresh");
		assertEquals("Ce n'est pas un Repertoir : " + file, answer("OptionPane.okButtonText"));
	}

	@Test
	public void pageSizeRequeriesWithoutRescan() throws Exception {
		File root = files(11);
		root(root);
		pageSize(20);
		refresh("Refresh");
		assertEquals(11, table().getRowCount());
		pageSize(10);
		assertEquals(10, table().getRowCount());
		assertEquals("1/2", pages());
		new File(root, "new.txt").createNewFile();
		pageSize(20);
		assertEquals(11, table().getRowCount());
		assertEquals("1/1", pages());
		refresh("Refresh");
		assertEquals(12, table().getRowCount());
	}

	@Test
	public void pagesMoveWithinRange() throws Exception {
		// 21 files on pages of 10 make 3 pages of 10, 10 and 1 rows; "<" on page 1 and the third
		// ">" stay in range.
		root(files(21));
		refresh("Refresh");
		pageSize(10);
		press("<");
		assertEquals("1/3", pages());
		press(">");
		press(">");
		press(">");
		assertEquals("3/3", pages());
		assertEquals(1, table().getRowCount());
		press("<");
		assertEquals("2/3", pages());
		// Page 2 starts at index 10, so f10.
		assertEquals("f10.txt", rows().get(0).getName());
	}

	@Test
	public void refreshListsTreeOrderedAndReplacesRows() throws Exception {
		File root = tree();
		root(root);
		refresh("Refresh");
		// The two a.txt come first by name, the newer sub/a.txt before the older one, then b.txt.
		assertEquals(paths(root, "sub/a.txt", "a.txt", "b.txt"), paths(rows()));
		assertEquals("1/1", pages());
		new File(root, "b.txt").delete();
		refresh("Refresh");
		assertEquals(paths(root, "sub/a.txt", "a.txt"), paths(rows()));
		// Two, not three: the rescan replaces the stored rows for this root rather than adding to
		// them.
		assertEquals(2, service.getList(root.getPath()).size());
		root(tmp.newFolder());
		refresh("Refresh");
		assertEquals(0, table().getRowCount());
		// Column widths are still set when the table is empty.
		assertEquals((int) MyFileModeleObjet.SIZES_COLS[0], table().getColumnModel().getColumn(0).getMaxWidth());
	}

	@Test
	public void serviceListsByNameThenNewestAndAll() throws Exception {
		File root = tree();
		service.initList(root.getPath());
		// Called without the window; the service orders by name, then newest first, as the table
		// does.
		assertEquals(paths(root, "sub/a.txt", "a.txt", "b.txt"), paths(service.getList(root.getPath())));
		List<MyFile> all = service.getAll();
		assertEquals(service.getCount(), all.size());
		// getAll also holds other tests' roots, so only the rows of this root are counted.
		assertEquals(3, all.stream().filter(f -> f.getRacine().equals(root.getPath())).count());
	}

	@Test
	public void supprimerAsksThenDeletesSelectedRows() throws Exception {
		File root = files(3);
		root(root);
		refresh("Refresh");
		EventQueue.invokeAndWait(() -> {
			// Set, then added: rows 0 and 2 form a selection with a gap, f00 and f02.
			table().setRowSelectionInterval(0, 0);
			table().addRowSelectionInterval(2, 2);
		});
		click("Supprimer Fichier");
		// Answering no must leave both the table and the disk unchanged.
		answer("OptionPane.noButtonText");
		assertEquals(3, table().getRowCount());
		assertEquals(3, root.list().length);
		click("Supprimer Fichier");
		answer("OptionPane.yesButtonText");
		assertEquals(paths(root, "f01.txt"), paths(rows()));
		assertEquals(Arrays.asList("f01.txt"), Arrays.asList(root.list()));
		assertEquals(paths(root, "f01.txt"), paths(service.getList(root.getPath())));
	}

	private File files(int count) throws Exception {
		File root = tmp.newFolder();
		for (int i = 0; i < count; i++) {
			// Two-digit numbers keep name order equal to number order for up to 100 files.
			Files.write(new File(root, String.format("f%02d.txt", i)).toPath(), ("texte " + i).getBytes());
		}
		return root;
	}

	/** a.txt, older than sub/a.txt, and b.txt. */
	private File tree() throws Exception {
		File root = tmp.newFolder();
		new File(root, "a.txt").createNewFile();
		// Set explicitly so the order does not rest on how fast the files are created.
		new File(root, "a.txt").setLastModified(1000000000000L);
		new File(root, "sub").mkdir();
		new File(root, "sub/a.txt").createNewFile();
		new File(root, "b.txt").createNewFile();
		return root;
	}

	private static List<String> paths(File root, String... names) {
		// Joins with "/", so the expected paths match the scanned ones only where that is the
		// separator.
		return Arrays.stream(names).map(n -> root + "/" + n).collect(Collectors.toList());
	}

	private static List<String> paths(List<MyFile> files) {
		return files.stream().map(MyFile::getAbsolutePath).collect(Collectors.toList());
	}

	private static List<MyFile> rows() {
		// Reads MyFile objects from the model row by row, not the shown cell text.
		MyFileModeleObjet modele = (MyFileModeleObjet) table().getModel();
		return IntStream.range(0, modele.getRowCount()).mapToObj(modele::get).collect(Collectors.toList());
	}

	/**
	 * Depth first in component order; returns the first match, or null when none matches.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, p) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static JTable table() {
		return find(frame, JTable.class, t -> true);
	}

	private static String pages() {
		// The page label is the one whose text has the form "n/m".
		return find(frame, JLabel.class, l -> l.getText().matches("\\d+/\\d+")).getText();
	}

	/** Polls until the value is neither null nor false. */
	private static <T> T await(Supplier<T> value) throws InterruptedException {
		// 500 tries 20 ms apart give about 10 s; a Boolean must be true, any other value non-null.
		for (int i = 0; i < 500; i++) {
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("waited 10 s");
	}

	private static JDialog dialog() throws InterruptedException {
		// The first showing JDialog among all windows; the tests keep at most one open.
		return await(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.map(w -> (JDialog) w).findFirst().orElse(null));
	}

	/** Presses the option dialog's button, waits for the event that opened it, and gives its message. */
	private static Object answer(String buttonKey) throws Exception {
		JDialog d = dialog();
		// Read before the click, since the click closes the pane.
		Object message = find(d, JOptionPane.class, p -> true).getMessage();
		EventQueue.invokeAndWait(
				() -> find(d, JButton.class, b -> b.getText().equals(UIManager.getString(buttonKey))).doClick());
		// An empty task run after the click makes the call wait until the handler behind the
		// dialog has finished, such as a deletion.
		EventQueue.invokeAndWait(() -> {
		});
		return message;
	}

	private static void root(File root) throws Exception {
		EventQueue.invokeAndWait(() -> find(frame, JTextField.class, t -> true).setText(root.getPath()));
	}

	private static void click(String button) {
		// Queued without waiting: a modal dialog opened by the handler would block until answered,
		// and the test must find and answer it.
		EventQueue.invokeLater(() -> find(frame, JButton.class, b -> button.equals(b.getText())).doClick());
	}

	private static void press(String button) throws Exception {
		// Waits until the handler has run; only for buttons that open no dialog.
		EventQueue.invokeAndWait(() -> find(frame, JButton.class, b -> button.equals(b.getText())).doClick());
	}

	private static void doubleClick(int row) {
		EventQueue.invokeLater(() -> {
			Rectangle r = table().getCellRect(row, 0, true);
			// One pressed event with a click count of 2, one pixel inside the row's first cell,
			// stands in for a double click.
			table().dispatchEvent(new MouseEvent(table(), MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 1, r.y + 1, 2, false,
					MouseEvent.BUTTON1));
		});
	}

	/** Waits for a refresh: its busy title and icon shown, then gone. */
	private static void refreshed() throws InterruptedException {
		// Waiting for the busy title first keeps this from returning before the refresh has even
		// begun.
		await(() -> frame.getTitle().contains("en cours"));
		await(() -> !frame.getTitle().contains("en cours")
				&& find(frame, JLabel.class, l -> l.getIcon() != null) == null);
	}

	private static void refresh(String button) throws InterruptedException {
		click(button);
		refreshed();
	}

	private static void pageSize(int size) throws InterruptedException {
		// A combo box that cannot be edited ignores a value not among its items; the refresh would
		// never start and the wait would fail after 10 s.
		EventQueue.invokeLater(() -> find(frame, JComboBox.class, c -> true).setSelectedItem(size));
		refreshed();
	}
}
