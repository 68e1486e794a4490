package com.pelvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvevia.ihm.AppSwing;
import com.pelvevia.service.MyFileService;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The jobs of the program, through the context and the window that Application starts.
 */
public class ApplicationTest {
	private static ConfigurableApplicationContext ctx;
	private static AppSwing frame;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// As Application.startAppSwing does.
		ctx = new SpringApplicationBuilder(Application.class).headless(false).web(false).run();
		frame = ctx.getBean(AppSwing.class);
		EventQueue.invokeAndWait(() -> frame.setVisible(true));
	}

	@AfterClass
	public static void stop() {
		frame.dispose();
		ctx.close();
	}

	@Test
	public void applicationShowsWindow() {
		assertTrue(frame.isShowing());
		assertEquals("Nettoyage File System", frame.getTitle());
		assertSame(ctx.getBean(MyFileService.class), ReflectionTestUtils.getField(frame, "service"));
	}

	@Test
	public void pageSizeRequeriesWithoutRescan() throws Exception {
		File root = files(11);
		EventQueue.invokeAndWait(() -> find(frame, JTextField.class, t -> true).setText(root.getPath()));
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

	private File files(int count) throws Exception {
		File root = tmp.newFolder();
		for (int i = 0; i < count; i++) {
			Files.write(new File(root, String.format("f%02d.txt", i)).toPath(), ("texte " + i).getBytes());
		}
		return root;
	}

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
		return find(frame, JLabel.class, l -> l.getText().matches("\\d+/\\d+")).getText();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 200) {
				fail("waited 10 s");
			}
			Thread.sleep(50);
		}
	}

	/** Does the action on the event thread, then waits for its refresh: the busy title shown, then gone. */
	private static void refresh(Runnable action) throws InterruptedException {
		EventQueue.invokeLater(action);
		waitFor(() -> frame.getTitle().contains("en cours"));
		waitFor(() -> !frame.getTitle().contains("en cours")
				&& find(frame, JLabel.class, l -> l.getIcon() != null) == null);
	}

	private static void refresh(String button) throws InterruptedException {
		refresh(() -> find(frame, JButton.class, b -> button.equals(b.getText())).doClick());
	}

	private static void pageSize(int size) throws InterruptedException {
		refresh(() -> find(frame, JComboBox.class, c -> true).setSelectedItem(size));
	}
}
