/*
 * Boots a Spring context that keeps AWT usable and starts no web server, then shows the
 * Spring-built AppSwing frame on the Swing event thread. testPoc drives the same MyFileService
 * without the window: initList on a directory, then paged findByRacine calls whose results are
 * logged through Util.
 */
package com.pelvevia;

import com.pelvevia.domain.MyFile;
import com.pelvevia.ihm.AppSwing;
import com.pelvevia.service.MyFileService;
import com.pelvevia.utils.Util;

import java.awt.EventQueue;
import java.util.List;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.Page;

@SpringBootApplication
public class Application {

	public static void main(String[] args) {
		startAppSwing(args);
	}

	private static void startAppSwing(String[] args) {
		// headless(false) is needed for a Swing window to open at all; run returns only after
		// every bean, AppSwing and its injected service included, has been created.
		ConfigurableApplicationContext ctx = new SpringApplicationBuilder(Application.class).headless(false)
				.web(false).run(args);

		// Swing components must be touched on the event thread, so the frame is fetched and shown
		// there rather than on the main thread.
		EventQueue.invokeLater(() -> {
			AppSwing frame = ctx.getBean(AppSwing.class);
			frame.setVisible(true);
		});
	}

	@Bean
	public CommandLineRunner demo(MyFileService service) {
		return args -> {
		};
	}

	@SuppressWarnings("unused")
	private void testPoc(MyFileService service) throws Exception {

		String dir = "C:\\dev\\workspace\\nettoyage_fs";

		service.initList(dir);

		Util.log("*** count = " + service.getCount());

		final int PAGE_SIZE = 10;
		// Stops at the first page reporting no next one, or after 100 pages at most, which is 1000
		// entries with a PAGE_SIZE of 10.
		for (int page = 0; page < 100; page++) {

			Util.log("*** page=" + page);

			Page<MyFile> p = service.findByRacine(dir, page, PAGE_SIZE);

			Util.log(String.format(
					"**** page : size=%s, number=%s, NumberOfElements=%s, TotalElements=%s, TotalPages=%s, hasContent=%s, hasNext=%s, hasPrev=%s, isLast=%s",
					p.getSize(), p.getNumber(), p.getNumberOfElements(), p.getTotalElements(), p.getTotalPages(),
					p.hasContent(), p.hasNext(), p.hasPrevious(), p.isLast()));

			List<MyFile> list = p.getContent();

			for (MyFile myFile : list) {
				Util.log("** " + myFile);
			}
			
			if (!p.hasNext())
				break;
		}

		System.exit(0);
	}
}
