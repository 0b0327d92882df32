package com.miterix.ead21;

import java.util.ArrayList;

// Class to access thesaurus sections and categories
public class DictThesaurus {
	// The section and category currently displayed
	static int sectNo;
    static int sectId;
    static ArrayList<DictCategory> categories;
    static int catNo;
	static int catId;

    // Select the first category in the list
    public static void setFirst() {
        sectNo = 0;
        sectId = DictSection.getSectionByNo(sectNo).getId();
        categories = DictCategory.getCategoriesForSection(sectId);
        catNo = 0;
        // Throws if the first section has no categories or no sections were loaded.
        catId = categories.get(catNo).getCatId();
    }

    // Set the current category
    public static void setCategoryId(int id) {
        catId = id;
        DictCategory category = DictCategory.getCategory(catId);
        // An unknown id falls back to the first category rather than leaving a half-set state.
        if (category == null) {
            setFirst();
            return;
        }

        // Get the section id and category list
        sectId = category.getSectId();
        categories = DictCategory.getCategoriesForSection(sectId);

        // Find the position of the current category
        for (int no = 0; no < categories.size(); no++)
            if (categories.get(no).getCatId() == catId) {
                catNo = no;
                break;
            }

        // Update the current section no
        DictSection section = DictSection.getSectionById(sectId);
        if (section == null) {
            setFirst();
            return;
        }
        sectNo = section.getNo();
    }

    // Set the current category
    public static void setCategoryNo(int categoryNo) {
        catNo = categoryNo;
        catId = categories.get(catNo).getCatId();
    }

    // Category no, id & name of the current category
    public static int getCategoryNo() {
    	return catNo;
    }

    public static int getCategoryId() {
        return catId;
    }

    public static int getCategoryCount() {
        return categories.size();
    }

    public static String getCategoryName(int no, String currentLang) {
        DictCategory category = categories.get(no);
        String name;
        // Uses the Arabic name only for "EG" and when one exists; an empty result falls back to
        // the European name, then to "".
        if (currentLang.equals(Language.CODE_EGYPTIAN) && (name = category.getNameAr()) != null)
            name = Arabic.interToArabic(name, Pref.getTashkyl());
        else
            name = "";
        if (name.length() == 0)
            name = category.getNameEu();
        return (name != null) ? name : "";
    }
	
	// Set the current section
    public static void setSectionNo(int sectionNo) {
        sectNo = sectionNo;
        sectId = DictSection.getSectionByNo(sectNo).getId();
        categories = DictCategory.getCategoriesForSection(sectId);
        catNo = 0;
        // Resets to the section's first category; throws if the section has none.
        catId = categories.get(catNo).getCatId();
    }
    
    // Section no, id & name of the current section
    public static int getSectionId(int sectionNo) {
    	return DictSection.getSectionByNo(sectionNo).getId();
    }
    
    public static int getSectionNo() {
    	return sectNo;
    }
    
    public static int getSectionCount() {
        return DictSection.getCount();
    }
    
    public static String getSectionName(int no, String code) {
        // Get the section using its number
        DictSection section = DictSection.getSectionByNo(no);
    	
    	// Return the section's name in Arabic or European
        String result = "";
    	if (code.equals(Language.CODE_EGYPTIAN)) {
    		String name = section.getNameAr();
    		if (name != null)
    			result = Arabic.interToArabic(name, Pref.getTashkyl());
    	} else {
    		String name = section.getNameEu();
    		if (name != null)
    			result = name;
    	}
    	return result;
    }
    
    // Return the thesaurus name (section/category) for a category id
	public static String getThesaurusName(int catId, boolean arabic) {
        // Both variants return "" when the category, its section or either name is missing.
        if (arabic)
            return Arabic.interToArabic(getThesaurusNameAR(catId), Pref.getTashkyl());
        else
    		return getThesaurusName(catId);
	}

    public static String getThesaurusName(int catId) {
        // Get the category record
        DictCategory category = DictCategory.getCategory(catId);
        if (category != null) {
            // Get the category's section
            DictSection section = DictSection.getSectionById(category.getSectId());
            if (section != null) {
                // Find category and thesaurus names
                String catEu = category.getNameEu();
                String theEu = section.getNameEu();
                if (catEu != null && theEu != null)
                    return theEu + ": " + catEu;
            }
        }
        return "";
    }

    public static String getThesaurusNameAR(int catId) {
        // Get the category record
        DictCategory category = DictCategory.getCategory(catId);
        if (category != null) {
            // Get the category's section
            DictSection section = DictSection.getSectionById(category.getSectId());
            if (section != null) {
                // Find category and thesaurus names
                String catAr = category.getNameAr();
                String theAr = section.getNameAr();
                if (catAr != null && theAr != null)
                    return theAr + Arabic.inter(67) + catAr;
            }
        }
        return "";
    }
}
