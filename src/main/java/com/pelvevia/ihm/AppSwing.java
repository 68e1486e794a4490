/*
 * Spring-managed Swing window that lists stored file records for a chosen directory page by page,
 * opens one as text on a double-click, and deletes selected files from disk, database and table.
 * Choosing a directory or pressing Refresh calls refresh(true), which rescans through
 * service.initList, while changing the page size calls refresh(false), which only reloads. Both
 * end in fillPageCourante, which asks service.findByRacine for page pageCourante of PAGE_SIZE
 * rows, keeps the result in pageMyFile for the < and > buttons, and pushes its content into the
 * MyFileModeleObjet. The service field is injected after the constructor returns, so initUI cannot
 * use it.
 */
package com.pelvevia.ihm;

import com.pelvevia.domain.MyFile;
import com.pelvevia.service.MyFileService;
import com.pelvevia.utils.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class AppSwing extends JFrame {

	private static final String TITLE0 = "Nettoyage File System";
	/**
	 * Rows per page; replaced by the combo box value and read by each findByRacine call.
	 */
	private int PAGE_SIZE = 10;

	private MyFileModeleObjet modele = new MyFileModeleObjet();
	private JTable tableau;
	private JTextField racineTf;

	@Autowired
	private MyFileService service;

	/**
	 * Zero-based page index sent to the service; every refresh resets it to 0 and the arrow
	 * buttons move it by one.
	 */
	private int pageCourante = 0;

	private static final long serialVersionUID = 1L;
	/**
	 * Last page returned by the service; null until the first load, which keeps the < and >
	 * buttons inert.
	 */
	private Page<MyFile> pageMyFile;
	private JLabel labelPages;
	private JComboBox pageSizeCb;
	private JLabel labelInfo;
	private static final ImageIcon iconEnCours = new ImageIcon(AppSwing.class.getResource("/en_cours.gif"));
	/**
	 * Set once the current refresh's work has run, so later ticks of its repeating timer do
	 * nothing.
	 */
	private boolean endRefresh;
	/**
	 * Set once the busy title and icon have been applied, so the 200 ms timer applies them only
	 * once.
	 */
	private boolean isSetImageWait;

	private Timer timerRefresh;

	public AppSwing() {

		initUI();

	}

	private void initUI() {

		createLayout();

		setTitle(TITLE0);
		setSize(800, 600);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	private void createLayout() {
		// Initial directory text; whatever the field holds when a load runs is what gets scanned
		// and queried.
		racineTf = new JTextField("C:\\dev\\tmp\\nettoyage_fs");

		pageSizeCb = new JComboBox(new Integer[] { 10, 20, 50, 100 });
		labelPages = new JLabel("    ");

		JPanel haut00 = new JPanel(new GridLayout(2, 1));
		JPanel hautInfos = new JPanel();
		
		labelInfo = new JLabel();
		
		hautInfos.add(labelInfo);
		haut00.add(hautInfos);			

		JPanel hautBtn = new JPanel();

		hautBtn.add(new JLabel("Page_Size : "));
		hautBtn.add(pageSizeCb);
		// A new page size restarts at page 0 without rescanning the disk, since refresh(false)
		// only queries again.
		pageSizeCb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PAGE_SIZE = (int) pageSizeCb.getSelectedItem();
				refresh(false);
			}
		});
		hautBtn.add(new JButton(new ChoixFileAction()));
		hautBtn.add(racineTf);
		hautBtn.add(new JButton(new RefreshAction()));

		haut00.add(hautBtn);

		getContentPane().add(haut00, BorderLayout.NORTH);

		tableau = new JTable(modele);
		setColumnWidths(MyFileModeleObjet.SIZES_COLS);

		// A double-click passes the row under the pointer to voir; single presses only select.
		tableau.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				JTable table = (JTable) me.getSource();
				Point p = me.getPoint();
				int row = table.rowAtPoint(p);
				if (me.getClickCount() == 2) {
					MyFile f = modele.get(row);
					voir(f);
				}
			}
		});
		getContentPane().add(new JScrollPane(tableau), BorderLayout.CENTER);

		JPanel boutons = new JPanel();

		boutons.add(new JButton(new PrevAction()));
		boutons.add(labelPages);
		boutons.add(new JButton(new NextAction()));
		boutons.add(new JButton(new RemoveAction()));
		boutons.add(new JButton(new QuiterAction()));
		getContentPane().add(boutons, BorderLayout.SOUTH);

		pack();
	}

	private class QuiterAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private QuiterAction() {
			super("Quitter");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.exit(0);
		}

	}

	private class ChoixFileAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private ChoixFileAction() {
			super("Choisir Racine");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File("."));
			chooser.setDialogTitle("Choix du repertoire Racine");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// disable the "All files" option.
			chooser.setAcceptAllFileFilterUsed(false);
			// A confirmed choice writes the directory into the text field and title before
			// refresh(true) scans it; a cancel leaves field and table unchanged.
			if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				Util.log("getCurrentDirectory(): " + chooser.getCurrentDirectory());
				Util.log("getSelectedFile() : " + chooser.getSelectedFile());
				racineTf.setText("" + chooser.getSelectedFile());
				setTitle(TITLE0 + " : " + chooser.getSelectedFile());
				refresh(true);

			} else {
				Util.log("No Selection ");
			}
		}

	}

	private class RefreshAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private RefreshAction() {
			super("Refresh");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			refresh(true);
		}
	}

	private class PrevAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private PrevAction() {
			super("<");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Stays in range by asking the last loaded page, if any, whether a previous or next
			// page exists.
			if (pageMyFile != null && pageMyFile.hasPrevious()) {
				pageCourante--;
				fillPageCourante();
			}
		}
	}

	private class NextAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private NextAction() {
			super(">");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (pageMyFile != null && pageMyFile.hasNext()) {
				pageCourante++;
				fillPageCourante();
			}
		}
	}

	/**
	 * Loads page pageCourante of PAGE_SIZE rows for the directory in the text field, or shows an
	 * error dialog and leaves the table as it is when the text does not name a directory.
	 */
	private void fillPageCourante() {
		String dir0 = racineTf.getText();
		// Backslashes become slashes only for the directory check and the log; the service query
		// receives the text as typed.
		String dir = dir0.replace("\\", "/");
		Util.log("dir=" + dir);
		File fileDir = new File(dir);
		if (fileDir.isDirectory()) {
			Util.log("*** page=" + pageCourante);

			pageMyFile = service.findByRacine(dir0, pageCourante, PAGE_SIZE);

			Util.log(String.format(
					"**** page : size=%s, number=%s, NumberOfElements=%s, TotalElements=%s, TotalPages=%s, hasContent=%s, hasNext=%s, hasPrev=%s, isLast=%s",
					pageMyFile.getSize(), pageMyFile.getNumber(), pageMyFile.getNumberOfElements(),
					pageMyFile.getTotalElements(), pageMyFile.getTotalPages(), pageMyFile.hasContent(),
					pageMyFile.hasNext(), pageMyFile.hasPrevious(), pageMyFile.isLast()));

			List<MyFile> list = pageMyFile.getContent();
			modele.set(list);
			// Page numbers are zero-based, so page index 2 out of 5 pages shows 3/5.
			labelPages.setText((pageMyFile.getNumber() + 1) + "/" + pageMyFile.getTotalPages());
			modele.fireTableDataChanged();
			for (MyFile myFile : list) {
				Util.log("** " + myFile);
			}

		} else {
			JOptionPane.showMessageDialog(new JFrame(), "Ce n'est pas un Repertoir : " + dir0, "Dialog",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private class RemoveAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private RemoveAction() {
			super("Supprimer Fichier");
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// JTable returns the selected row indexes in ascending order.
			int[] selection = tableau.getSelectedRows();
			if (selection.length > 0) {

				int dialogResult = JOptionPane.showConfirmDialog(null, "Voulez vous vraiment supprimer ces fichiers ?",
						"Warning", JOptionPane.YES_NO_OPTION);
				if (dialogResult == JOptionPane.YES_OPTION) {
					// Walks the selection backwards so each removal keeps the indexes still to
					// process valid: with rows 2 and 5 selected, row 5 goes first and row 2 keeps
					// its index.
					for (int i = selection.length - 1; i >= 0; i--) {
						MyFile f = modele.get(selection[i]);
						// The database entry and the row go only once the file is gone from the disk.
						File file = new File(f.getParent() + "/" + f.getName());
						// A failed delete still counts when the file no longer exists, e.g. it was
						// already removed outside the program, so its stale record and row are
						// dropped; otherwise the error is shown and the row stays.
						if (!file.delete() && file.exists()) {
							JOptionPane.showMessageDialog(new JFrame(), "Impossible de supprimer : " + file, "Dialog",
									JOptionPane.ERROR_MESSAGE);
							continue;
						}
						service.remove(f);

						modele.remove(selection[i]);
					}
				}
			}
		}

	}

	/**
	 * Caps each column's maximum width by position, stopping at whichever count is smaller, so
	 * extra sizes are ignored.
	 */
	public void setColumnWidths(Integer... sizesCols) {
		for (int i = 0; i < sizesCols.length && i < tableau.getColumnCount(); i++) {
			tableau.getColumnModel().getColumn(i).setMaxWidth(sizesCols[i]);
		}
	}

	private class AddAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private AddAction() {
			super("Ajouter");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			modele.add(new MyFile());

		}
	}

	@SuppressWarnings("unused")
	private void createLayout0(JComponent... arg) {

		Container pane = getContentPane();
		GroupLayout gl = new GroupLayout(pane);
		pane.setLayout(gl);

		gl.setAutoCreateContainerGaps(true);

		gl.setHorizontalGroup(gl.createSequentialGroup().addComponent(arg[0]));

		gl.setVerticalGroup(gl.createSequentialGroup()
				.addComponent(arg[0]));
	}

	/**
	 * Runs a reload in two steps on Swing timers, which fire on the event thread: t1 shows a busy
	 * title and icon after about 200 ms, then timerRefresh does the work after about 1 s and
	 * restores the title. With isFromFs true the directory is first rescanned through initList.
	 */
	private void refresh(boolean isFromFs) {

		// Captured before the busy text is appended, so the work can put back exactly this title.
		final String title0 = getTitle();

		// Reset so t1 applies the busy state once and the new timerRefresh runs its work once.
		this.endRefresh = false;
		this.isSetImageWait = false;
		
		// shows the busy icon while the refresh timer does the work
		final Timer t1 = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!isSetImageWait) {
					System.out.println("set image icon deb");
					
					AppSwing.this.setTitle(title0 + " : Taritements en cours ... ");
					
					labelInfo.setIcon(iconEnCours);
					
					System.out.println("set image icon fin");
					// Later 200 ms ticks change nothing until the work stops t1.
					isSetImageWait = true;
				}

			}
		});

		t1.start();

		// Each refresh stops the previous timer and creates its own, so the work uses this call's
		// isFromFs, t1 and title0 and comes 1 s after this call, after t1. It repeats every second,
		// and endRefresh turns later ticks into no-ops until the next refresh.
		if (timerRefresh != null)
			timerRefresh.stop();
		timerRefresh = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!endRefresh) {
						System.out.println("in r deb");
						if (isFromFs) {
							String dir = racineTf.getText();
							try {
								// A failing scan is only printed; paging still runs against
								// whatever the service holds.
								service.initList(dir);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							Util.log("*** count = " + service.getCount());
						}

						// Back to the first page, since the old index may lie past the end of the
						// new listing or page size, e.g. page 7 of 10-row pages when 50-row pages
						// give only 2 pages.
						pageCourante = 0;
						fillPageCourante();

						AppSwing.this.setTitle(title0);

						System.out.println("in r fin");
						
						
						System.out.println("set image icon NULL deb");
						labelInfo.setIcon(null);
						System.out.println("set image icon NULL fin");
						
						// Ends the busy ticks that this call's t1 started.
						t1.stop();
						endRefresh = true;
					}

				}
			});
		this.endRefresh = false;
		timerRefresh.start();
	}

	/**
	 * Opens the file as text in a modal dialog, so this call blocks until the dialog closes; a
	 * file whose recorded size is 100000000 or more gets a warning instead.
	 */
	public void voir(MyFile f) {
		File file = new File(f.getAbsolutePath());

		if (f.getSize() < 100000000) {

			JDialog dialog = new JDialog(this, "voir fichier " + file, true);
			dialog.setPreferredSize(new Dimension(700, 500));
			dialog.setLocationRelativeTo(null);

			JTextArea txtArea = new JTextArea();
			txtArea.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			txtArea.setFont(new Font("courier new", Font.PLAIN, 12));
			txtArea.setLineWrap(true);

			JScrollPane txtAreaScroll = new JScrollPane(txtArea);
			String line = null;
			StringBuilder fileContents = new StringBuilder();
			BufferedReader reader = null;
			try {
				// FileReader uses the default charset; readLine drops line ends and each line gets
				// \n back, so CRLF files show with LF and every line, the last included, ends with
				// \n.
				reader = new BufferedReader(new FileReader(file));
				while ((line = reader.readLine()) != null) {
					fileContents.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(new JFrame(), "Impossible de lire : " + file, "Dialog",
						JOptionPane.ERROR_MESSAGE);
				// On a read error the dialog is never shown; the finally block still closes the
				// reader.
				return;
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			txtArea.setText(fileContents.toString());
			dialog.getContentPane().add(txtAreaScroll);
			dialog.pack();
			dialog.setVisible(true);

		} else {
			JOptionPane.showMessageDialog(new JFrame(), "Fichier trop gros. Size=" + f.getSize(), "Dialog",
					JOptionPane.WARNING_MESSAGE);
		}
	}
}
