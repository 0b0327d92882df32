-- The update list (ead_update.db) as UpdateDb reads it: rowid, component, content, version,
-- date, delta_from, filename, size. version is INTEGER so that version = '10' matches.
CREATE TABLE updates (component TEXT, content TEXT, version INTEGER, date INTEGER,
                      delta_from INTEGER, filename TEXT, size REAL);
