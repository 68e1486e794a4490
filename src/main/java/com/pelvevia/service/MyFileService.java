/*
 * Indexes every regular file under a root directory into the repository and serves the stored rows
 * back. initList first deletes the rows already stored for the root, then walks the tree
 * recursively and saves one MyFile per file, tagged with the root. A directory that cannot be
 * listed, or a save that fails, is reported and skipped, so the walk continues. Reads return the
 * root's rows as a list, as all rows, or as pages sorted by name ascending, then newest
 * modification first.
 */
package com.pelvevia.service;

import com.pelvevia.domain.MyFile;
import com.pelvevia.repo.MyFileRepository;
import com.pelvevia.utils.Util;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class MyFileService {
	@Autowired
	MyFileRepository repo;

	/**
	 * Same ordering as the derived query behind getList, so paged and full listings agree.
	 */
	private Sort sorts = new Sort(Arrays.asList(new Sort.Order(Sort.Direction.ASC, "name"), new Sort.Order(Sort.Direction.DESC, "dateModif")));

	public MyFileService() {		
	}
	
	public long getCount() {
		return repo.count();
	}

	public void initList(String racine) throws Exception {
		// Clearing first keeps a rescan of the same root from duplicating rows.
		repo.deleteByRacine(racine);
		initList(racine, racine);
	}

	private void initList(String racine, String directory) throws Exception {
		Util.log("======== "+ directory +"=========");
		// Stops at any path that contains a backslash followed by a dollar sign.
		if(racine.indexOf("\\$")>=0 || directory.indexOf("\\$")>=0){
			return;
		}
		File dir = new File(directory);
		Util.log(""+ dir.exists() +"; "+ dir.isDirectory());
		File[] listFiles=null;
		try {
			// listFiles returns null for a non-directory or on an I/O error; the null check below
			// covers that and a caught exception.
			listFiles = dir.listFiles();
		}catch (Exception e1) {
			System.err.println("ERROR on ListFiles of dir=["+ dir +"] : ex="+e1);
		}
		if(listFiles!=null) {
			for(File f: listFiles) {
				if(f.isDirectory()) {
					initList(racine, f.getAbsolutePath());
				} else {
					MyFile myFile = new MyFile(racine, f.getName(), f.getParent(), f.length(), new Date(f.lastModified()));
					try {
						repo.save(myFile);
						Util.log(""+ myFile);
					} catch(Exception e) {
						System.err.println("****************** ERROR: "+ e.getMessage());
					}
				}
			}
		}
	}

	public List<MyFile> getList(String racine) {
		return repo.findByRacineOrderByNameAscDateModifDesc(racine);
	}

	public List<MyFile> getAll() {
		return repo.findAll();
	}

	public Page<MyFile> findByRacine(String racine, int page, int sizePage) {
		// Page numbers are zero-based.
		PageRequest pageRequest = new PageRequest(page, sizePage, sorts);
		return repo.findByRacine(racine, pageRequest);
	}

	public void remove(MyFile f) {
		repo.delete(f);
	}
}
