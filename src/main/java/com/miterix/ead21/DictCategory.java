package com.miterix.ead21;

import java.util.ArrayList;
import java.util.List;

// Class to access thesaurus categories
public class DictCategory {
	private static List<DictCategory> Categories;
	int catId;
	int sectId;
	String nameEu;
	String nameAr;

	// Create the list of categories
	public static void initialise() {
		// Loads only once; later calls keep the cached list even if the database changes.
		if (Categories == null) {
            Categories = new ArrayList<>();

			// For each category in the dictionary database...
			DictDb dictDb = new DictDb();
			// The DictDb query is expected to call addCategory for each row, so Categories must
			// exist before this call.
			dictDb.getAllCategories();
			dictDb.close();
		}
	}

    // Add a category to the list - may have to create it or fill in a blank
	public static void addCategory(int catId, int sectId, String language, String name) {
		// Look for category id in list
		DictCategory category = null;
		for (DictCategory category2 : Categories)
			if (catId == category2.catId) {
				category = category2;
				break;
			}

        // If not found, add a new category
		if (category == null) {
			category = new DictCategory();
			Categories.add(category);
			category.catId = catId;
			// Section id comes from the first row seen for a category; later rows never change it.
			category.sectId = sectId;
		}

        // Update the category name
		Language lang = Language.find(language);
		// Arabic names go to nameAr, every other language to nameEu, so the last non-Arabic row
		// wins.
		if (lang.isArabic())
			category.nameAr = name;
		else
			category.nameEu = name;
	}

    // Category id number
	public int getCatId() {
		return catId;
	}

    // Section id number
    public int getSectId() {
        return sectId;
    }

    // Category name (in European or Arabic)
	public String getNameEu() {
		return nameEu;
	}

	public String getNameAr() {
		return nameAr;
	}

    // Return the number of categories
    public static int getCount() {
        return Categories.size();
    }

    // Category list for a thesaurus section
	public static ArrayList<DictCategory> getCategoriesForSection(int sectionId) {
		// Returns a new list each call, kept in the order categories were loaded.
		ArrayList<DictCategory> sectionList = new ArrayList<>();
		for (DictCategory category : Categories)
			if (category.getSectId() == sectionId)
				sectionList.add(category);
		return sectionList;
	}

    // Return the category of a given id number (if it's in the list)
	public static DictCategory getCategory(int catId) {
		DictCategory category = null;

        // Look for the category in the list
		for (DictCategory category2 : Categories)
			if (catId == category2.catId) {
				category = category2;
				break;
			}
		return category;
	}
}
