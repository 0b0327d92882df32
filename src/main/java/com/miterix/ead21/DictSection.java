package com.miterix.ead21;

import java.util.ArrayList;
import java.util.List;

// Class to access thesaurus sections
public class DictSection {
	private static List<DictSection> Sections;
	int sid;
	String nameEu;
	String nameAr;
	
	// Create the list of sections
	public static void initialise() {
		if (Sections == null) {
            Sections = new ArrayList<>();

			// For each section in the dictionary database...
			DictDb dictDb = new DictDb();
			dictDb.getAllSections();
			dictDb.close();
		}
	}

    // Add a section to the list - may have to create it or fill in a blank
	public static void addSection(int sectionId, String language, String name) {
		// Look for section id in list
		DictSection section = null;
		// Same merge rule as categories: one row per language, and the first row creates the
		// entry.
		for (DictSection section2 : Sections)
			if (sectionId == section2.getId()) {
				section = section2;
				break;
			}
		
		// If not found, add a new section
		if (section == null) {
			section = new DictSection();
			Sections.add(section);
			section.sid = sectionId;
		}
		
        // Update the section name
		Language lang = Language.find(language);
		if (lang.isArabic())
			section.nameAr = name;
		else
			section.nameEu = name;
	}

    // Return the section number (list position number)
	public int getNo() {
		// A linear search each call; gives -1 for a section not in the list.
		return Sections.indexOf(this);
	}

    // Return the section id number
	public int getId() {
		return sid;
	}

    // Section name (in European or Arabic)
	public String getNameEu() {
		return nameEu;
	}
	
	public String getNameAr() {
		return nameAr;
	}

    // Return the number of sections
    public static int getCount() {
        return Sections.size();
    }

    // Return the section at a given position
	public static DictSection getSectionByNo(int n) {
		// Position is load order; out-of-range values throw.
		return Sections.get(n);
	}

    // Return the section of a given id number (if it's in the list)
	public static DictSection getSectionById(int id) {
		DictSection section = null;

        // Look for the section in the list
		for (DictSection section2 : Sections)
			if (id == section2.getId()) {
				section = section2;
				break;
			}
		return section;
	}
}
