-- The dictionary asset ead_mobile_v10.db: tables the app reads (DictDb and the Dict* classes).
-- Rows come from the TSV file of each table in this folder (see data/MakeDb.java).
CREATE TABLE version (version INTEGER, date INTEGER);
-- read with SELECT *: the column order is fixed
CREATE TABLE language (code TEXT, name TEXT, name_ar TEXT, index_code TEXT, sound_code TEXT, is_arabic INTEGER);
CREATE TABLE word (id INTEGER PRIMARY KEY, language TEXT NOT NULL, index_code TEXT NOT NULL,
                   word TEXT NOT NULL, notes_en TEXT NOT NULL, notes_ar TEXT NOT NULL,
                   flags TEXT NOT NULL, element INTEGER, thesaurus INTEGER, rank INTEGER, usage INTEGER);
-- id is the rowid, the form id of the code
CREATE TABLE form (id INTEGER PRIMARY KEY, word_id INTEGER, word TEXT NOT NULL, form INTEGER, language TEXT,
                   sound_id INTEGER, notes TEXT NOT NULL, phonemes TEXT NOT NULL);
CREATE TABLE link (id1 INTEGER, id2 INTEGER);
CREATE TABLE verb (word_id INTEGER, mood INTEGER, i TEXT, we TEXT, you_m TEXT, you_f TEXT,
                   you_pl TEXT, he TEXT, she TEXT, they TEXT);
CREATE TABLE example (id INTEGER PRIMARY KEY, difficulty INTEGER, thesaurus_id INTEGER,
                      ex_language TEXT, tr_language TEXT, example TEXT NOT NULL,
                      translation TEXT NOT NULL, notes TEXT NOT NULL, ex_sound_id INTEGER, tr_sound_id INTEGER);
-- one row per token, in sentence order
CREATE TABLE ex_word (example_id INTEGER, word_id INTEGER, language_no INTEGER);
CREATE TABLE section (sect_id INTEGER, language TEXT, section TEXT NOT NULL);
CREATE TABLE category (cat_id INTEGER, sect_id INTEGER, language TEXT, category TEXT NOT NULL);
-- read with SELECT *: the column order is fixed
CREATE TABLE phoneme (id INTEGER, symbol TEXT, grp INTEGER);
CREATE TABLE phoneme_EN (id INTEGER, examples TEXT);
CREATE TABLE phoneme_EG (id INTEGER, examples TEXT);
CREATE TABLE arabic_alphabet (inter INTEGER, trans TEXT, keyPos INTEGER, keyGroup INTEGER, name TEXT,
                              layout TEXT NOT NULL, join_left INTEGER, sun_letter INTEGER,
                              frequency INTEGER, notes TEXT NOT NULL);
-- rows in collated order (no id column: the thesaurus query joins word)
CREATE TABLE key_EN0 (word_id INTEGER NOT NULL, collated TEXT);
CREATE TABLE key_EG1 (word_id INTEGER NOT NULL, collated TEXT);
CREATE TABLE key_EG2 (word_id INTEGER NOT NULL, collated TEXT);
CREATE TABLE key_EG3 (word_id INTEGER NOT NULL, collated TEXT);
CREATE TABLE search_EN (word_id INTEGER, digest INTEGER, part INTEGER, search TEXT NOT NULL);
CREATE TABLE search_EG (word_id INTEGER, digest INTEGER, part INTEGER, search TEXT NOT NULL);
