package com.pelvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvevia.ihm.AppSwing;
import com.pelvevia.service.MyFileService;

import java.awt.EventQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The jobs of the program, through the context and the window that Application starts.
 */
public class ApplicationTest {
	private static ConfigurableApplicationContext ctx;
	private static AppSwing frame;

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
}
