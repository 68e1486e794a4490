/*
 * JPA entity for one file record: its racine, name, parent directory, size and modification date,
 * with a generated id. AppSwing lists these records, opens them through getAbsolutePath and
 * deletes the file at parent plus name.
 */
package com.pelvevia.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = { "racine", "name", "parent" }) })
public class MyFile {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;

	private String racine;
	private String name;
	private String parent;
	private long size;
	private Date dateModif;

	// No-argument constructor that JPA uses to build instances when it loads rows.
	public MyFile() {
	}

	public MyFile(String racine, String name, String parent, long size, Date dateModif) {
		super();
		this.racine = racine;
		this.name = name;
		this.parent = parent;
		this.size = size;
		this.dateModif = dateModif;
	}

	@Override
	public String toString() {
		return String.format("MyFile [id=%s, racine=%s, name=%s, parent=%s, size=%s, dateModif=%s]", id, racine, name,
				parent, size, dateModif);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRacine() {
		return racine;
	}

	public void setRacine(String racine) {
		this.racine = racine;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getDateModif() {
		return dateModif;
	}

	public void setDateModif(Date dateModif) {
		this.dateModif = dateModif;
	}

	// Joins with a forward slash, e.g. parent C:/dev/tmp and name a.txt give C:/dev/tmp/a.txt.
	public String getAbsolutePath() {
		return getParent() + "/" + getName();
	}

}
