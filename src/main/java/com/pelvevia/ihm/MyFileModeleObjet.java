/*
 * Table model holding MyFile rows in its own list and showing four columns: name, modification
 * date, size and parent. set replaces the rows, add appends one and remove deletes one, each
 * firing the matching table event so an attached JTable repaints.
 */
package com.pelvevia.ihm;

import com.pelvevia.domain.MyFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class MyFileModeleObjet extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final List<MyFile> myFiles = new ArrayList<MyFile>();
	
	/**
	 * Headers are wrapped in HTML bold tags, which Swing renders as bold text in the table header.
	 */
	private final String[] entetes = { getHeadBold("Nom"), getHeadBold("Date Modif"), getHeadBold("Size"),
			getHeadBold("Parent") };
	
	private static final int MAX_WIDHT_NAME = 400;
	
	/**
	 * Maximum column widths by index, 800, 400, 200 and 800, in the same order as the headers.
	 */
	public static final Integer[] SIZES_COLS = {MAX_WIDHT_NAME *2, MAX_WIDHT_NAME, MAX_WIDHT_NAME / 2,
			MAX_WIDHT_NAME*2 };
	
	@Override
	public int getRowCount() {
		return myFiles.size();
	}

	@Override
	public int getColumnCount() {
		return entetes.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return entetes[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Column indexes follow the order of entetes; any other index yields null.
		switch (columnIndex) {
		case 0:
			return myFiles.get(rowIndex).getName();
		case 1:
			return myFiles.get(rowIndex).getDateModif();
		case 2:
			return myFiles.get(rowIndex).getSize();
		case 3:
			return myFiles.get(rowIndex).getParent();
		}		
		return null;
	}

	public void set(List<MyFile> myFiles) {
		if (!this.myFiles.isEmpty()) {
			this.myFiles.clear();
		}
		// Copies the elements into the internal list, so later changes to the passed list leave
		// the rows alone.
		this.myFiles.addAll(myFiles);
		fireTableDataChanged();
	}
	
	public void add(MyFile myFile) {
		myFiles.add(myFile);
		// The new row is always the last, e.g. adding a fourth row fires an insert for index 3.
		fireTableRowsInserted(myFiles.size() - 1, myFiles.size() - 1);
	}
	
	public MyFile get(int index) {
		return myFiles.get(index);
	}
	
	public void remove(int rowIndex) {
		myFiles.remove(rowIndex);
		fireTableRowsDeleted(rowIndex, rowIndex);
	}
	
	private String getHeadBold(String titre) {
		return "<html><b>" + titre + "</b></html>"; 
	}
}
