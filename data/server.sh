#!/usr/bin/env bash
# Builds what the stand-in server (stubs/server/standin/StandInServer.java) serves, from the
# readable sources in data/server/, into BUILD_DIR/server:
#   standin.jks            its self-signed certificate for localhost (store password "standin")
#   ead_update.db          the update list (data/server/updates.tsv, sizes and dates filled in)
#   ead_grammar_v3.zip     the grammar pages (data/server/grammar) and grammar_version.txt
#   ead_mobile_v10.db      the dictionary: the asset, dated as the server's newer copy
#   ead_mobile_v10_de.db   the German-English dictionary (data/server/dict_de)
#   ead_sound_LANG_v4.db   sound packs, the older en pack and its delta
#   sound/LANG/ID.mp3      single sounds for getsound.php, made by espeak-ng and lame
#   bash data/server.sh BUILD_DIR SQLITE_JDBC_JAR
set -euo pipefail
out=$(cd "$1" && pwd)
sqlite=$2
cd "$(dirname "$0")/.."
src=data/server
srv=$out/server
work=$out/server-work
tools=$out/data-tools
mkdir -p "$srv" "$work" "$tools"

# MakeDb (data/MakeDb.java) is compiled by data/dictionary.sh; compile it here if that has not run
if [ ! -f "$tools/MakeDb.class" ]; then
    javac -nowarn -d "$tools" data/MakeDb.java src/main/java/com/miterix/ead21/encrypt.java \
        src/main/java/com/miterix/ead21/Digest.java
fi
makedb() { java -cp "$tools:$sqlite" MakeDb "$@"; }

# certificate
if [ ! -f "$srv/standin.jks" ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=localhost, O=stand-in server" -ext "SAN=dns:localhost,ip:127.0.0.1" \
        -keystore "$srv/standin.jks" -storetype JKS -storepass standin -keypass standin 2>/dev/null
fi

# the sounds: data/server/sounds.tsv, then every dictionary form with a sound id (the English
# word, the Egyptian word as shown in Arabic script, the German word) and both sides of the examples
sounds=$work/sounds.tsv
{
    grep -v '^#' $src/sounds.tsv
    awk -F'\t' 'NR > 1 && $6 > 0 { if ($5 == "EN") print "en\t" $6 "\tespeak\ten\t-\t" $3;
                                   else if ($5 == "EG") print "ar\t" $6 "\tespeak\tar\t-\t" $9 }' data/dictionary/form.tsv
    awk -F'\t' 'NR > 1 && $9 > 0 && $4 == "EN" { print "en\t" $9 "\tespeak\ten\t-\t" $6 }' data/dictionary/example.tsv
    # the Egyptian side of each example, spoken from its ex_word tokens (Arabic script)
    awk -F'\t' 'FNR == 1 { next } NR == FNR { if ($3 == 1) text[$1] = text[$1] (text[$1] == "" ? "" : " ") $4; next }
                 $10 > 0 && $5 == "EG" { print "ar\t" $10 "\tespeak\tar\t-\t" text[$1] }' \
        data/dictionary/ex_word.tsv data/dictionary/example.tsv
    awk -F'\t' 'NR > 1 && $6 > 2000000 { print "de\t" $6 "\tespeak\tde\t-\t" $3 }' $src/dict_de/form.tsv
} | awk -F'\t' '!seen[$1 FS $2]++' > "$sounds"

# single sounds: sound/LANG/ID.mp3, made when missing or when data/server/sounds.tsv changed
tail -n +2 "$sounds" | while IFS=$'\t' read -r lang id speaker voice delta text; do
    mp3=$srv/sound/$lang/$id.mp3
    if [ ! -f "$mp3" ] || [ $src/sounds.tsv -nt "$mp3" ]; then
        mkdir -p "$srv/sound/$lang"
        espeak-ng -v "$voice" -s 140 -w "$work/say.wav" "$text"
        lame --quiet -m m -b 32 --resample 22.05 "$work/say.wav" "$mp3"
    fi
done

# sound packs: one per language; for en also the older pack (without the "new" rows) and the delta
pack() {  # pack LANG DATE OUT.db FILTER   (FILTER: all, old or new)
    local lang=$1 date=$2 db=$3 filter=$4 dir=$work/$(basename "$3" .db)
    rm -rf "$dir"; mkdir -p "$dir"
    sed "s/LANG/$lang/g" $src/sound.sql > "$dir/schema.sql"
    printf 'version\tdate\n4\t%s\n' "$date" > "$dir/version.tsv"
    printf 'sound_id\tspeaker\tsound:file-encbytes\n' > "$dir/sound_$lang.tsv"
    tail -n +2 "$sounds" | while IFS=$'\t' read -r l id speaker voice delta text; do
        [ "$l" = "$lang" ] || continue
        [ "$filter" = all ] || { [ "$filter" = new ] && [ "$delta" = new ]; } \
            || { [ "$filter" = old ] && [ "$delta" != new ]; } || continue
        printf '%s\t%s\t../../server/sound/%s/%s.mp3\n' "$id" "$speaker" "$lang" "$id" >> "$dir/sound_$lang.tsv"
    done
    makedb "$db" "$dir/schema.sql" "$dir"
}
pack en 20790 "$srv/ead_sound_en_v4.db" all
pack en 20760 "$srv/ead_sound_en_v4_20760.db" old
pack en 20790 "$srv/ead_sound_en_v4_from20760.db" new
pack ar 20790 "$srv/ead_sound_ar_v4.db" all
pack de 20790 "$srv/ead_sound_de_v4.db" all
pack grammar 20790 "$srv/ead_sound_grammar_v4.db" all

# grammar zip: the pages and grammar_version.txt ("3 DATE", no newline), date as in updates.tsv
gdate=$(awk -F'\t' '$1 == "grammar" { print $4 }' $src/updates.tsv)
rm -rf "$work/grammar"; mkdir -p "$work/grammar"
cp $src/grammar/* "$work/grammar/"
printf '3 %s' "$gdate" > "$work/grammar/grammar_version.txt"
rm -f "$srv/ead_grammar_v3.zip"
(cd "$work/grammar" && jar --create --no-manifest --file "$srv/ead_grammar_v3.zip" *)

# dictionary: the asset, with the date of the server's copy one day after the shipped one
if [ -f "$out/assets/ead_mobile_v10.db" ]; then
    cp "$out/assets/ead_mobile_v10.db" "$srv/ead_mobile_v10.db"
    sqlite3 "$srv/ead_mobile_v10.db" ".parameter init" \
        ".parameter set @one 1" "UPDATE version SET date = date + @one"
fi

# German-English dictionary: the main schema with German in place of Egyptian, its own few rows
rm -rf "$work/dict_de"; mkdir -p "$work/dict_de"
sed -e 's/key_EG1/key_DE0/' -e '/key_EG[23]/d' -e 's/search_EG/search_DE/' -e 's/phoneme_EG/phoneme_DE/' \
    data/dictionary/schema.sql > "$work/dict_de/schema.sql"
cp $src/dict_de/*.tsv data/dictionary/phoneme.tsv data/dictionary/phoneme_EN.tsv \
    data/dictionary/arabic_alphabet.tsv "$work/dict_de/"
makedb "$srv/ead_mobile_v10_de.db" "$work/dict_de/schema.sql" "$work/dict_de"

# update list: fill sizes (MB) and the dictionary's date
mkdir -p "$work/update"
ddate=0
[ -f "$srv/ead_mobile_v10.db" ] && ddate=$(sqlite3 -readonly "$srv/ead_mobile_v10.db" "SELECT max(date) FROM version")
grep -v '^#' $src/updates.tsv | while IFS=$'\t' read -r comp content ver date from fn size; do
    if [ "$size" = "=size" ]; then
        [ -f "$srv/$fn" ] || continue
        size=$(awk -v b="$(stat -c %s "$srv/$fn")" 'BEGIN { printf "%.2f", b / 1000000 }')
    fi
    [ "$date" = "=date" ] && date=$ddate
    printf '%s\t%s\t%s\t%s\t%s\t%s\t%s\n' "$comp" "$content" "$ver" "$date" "$from" "$fn" "$size"
done > "$work/update/updates.tsv"
makedb "$srv/ead_update.db" $src/update.sql "$work/update"
