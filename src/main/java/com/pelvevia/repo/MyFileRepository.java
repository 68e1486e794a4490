/*
 * Spring Data JPA repository for MyFile rows keyed by Long, with derived queries on racine that
 * return a sorted list or one page, or bulk-delete the matching rows and return how many were
 * removed.
 */
package com.pelvevia.repo;

import com.pelvevia.domain.MyFile;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface MyFileRepository extends JpaRepository<MyFile, Long> {
	List<MyFile> findByRacineOrderByNameAscDateModifDesc(@Param("racine") String racine);

	Page<MyFile> findByRacine(String racine, Pageable pageable);
	
	/**
	 * A derived delete loads and removes each matching entity, so it needs a transaction even when
	 * called from the non-transactional service.
	 */
	@Transactional
	Long deleteByRacine(String racine);
}
