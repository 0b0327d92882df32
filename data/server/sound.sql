-- A sound pack (ead_sound_LANG.db) or its delta, as Playsound and SoundDelta read them.
-- LANG is put in by data/server.sh. The blob is the MP3 passed through encrypt.encrypt_bytes.
CREATE TABLE version (version INTEGER, date INTEGER);
CREATE TABLE sound_LANG (sound_id INTEGER PRIMARY KEY, speaker TEXT NOT NULL, sound BLOB);
