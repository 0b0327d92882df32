#!/usr/bin/env bash
# Builds the dictionary, sound and help assets from readable sources (called by data/build.sh):
#   BUILD_DIR/assets/ead_mobile_v10.db  from data/dictionary/ (schema.sql + one TSV a table), by MakeDb
#   BUILD_DIR/assets/silence.mp3        0.1 s of silence (sox + lame)
#   BUILD_DIR/assets/android_help.zip   from data/help/
#   bash data/dictionary.sh BUILD_DIR SQLITE_JDBC_JAR
set -euo pipefail
mkdir -p "$1"
out=$(cd "$1" && pwd)
sqlite=$(cd "$(dirname "$2")" && pwd)/$(basename "$2")
cd "$(dirname "$0")/.."
tools="$out/data-tools"
mkdir -p "$tools" "$out/assets"

# MakeDb with the app's own encrypt and Digest
javac -nowarn -encoding UTF-8 -d "$tools" -cp "$sqlite" data/MakeDb.java \
    src/main/java/com/miterix/ead21/encrypt.java src/main/java/com/miterix/ead21/Digest.java
java -Dorg.sqlite.tmpdir="$tools" -cp "$tools:$sqlite" MakeDb "$out/assets/ead_mobile_v10.db" data/dictionary/schema.sql data/dictionary

# Playsound pads each sound with this
sox -V1 -n -r 22050 -c 1 -b 16 -t wav - trim 0 0.1 | lame --quiet -b 32 - "$out/assets/silence.mp3"

# Help pages, unpacked by HelpActivity into files/help/
rm -f "$out/assets/android_help.zip"
(cd data/help && jar cfM "$out/assets/android_help.zip" .)
