#!/usr/bin/env bash
# Builds, from the readable sources in data/, what the app ships (assets), BuildConfig,
# and the files that the stand-in server (stubs/server) serves.
#   bash data/build.sh BUILD_DIR SQLITE_JDBC_JAR ANDROIDX_TEST_MONITOR_AAR
set -euo pipefail
out=$1
sqlite=$2
monitor=$3
cd "$(dirname "$0")/.."
mkdir -p "$out/assets" "$out/server" "$out/generated-sources/r" "$out/generated-sources/buildconfig/com/miterix/ead21"

# BuildConfig: the build's time
cat > "$out/generated-sources/buildconfig/com/miterix/ead21/BuildConfig.java" <<JAVA
package com.miterix.ead21;

/** Made by data/build.sh at build time. */
public final class BuildConfig {
    public static final java.util.Date BUILD_TIME = new java.util.Date($(date +%s)000L);
}
JAVA

# Robolectric needs androidx.test's monitor, which Maven Central serves only as an aar: its classes
# go to the test classpath
mkdir -p "$out/test-classes"
(cd "$out/test-classes" && jar xf "$monitor" classes.jar && jar xf classes.jar && rm -f classes.jar)

# assets kept as they are (the font)
cp -r src/main/assets/. "$out/assets/"

# each part of the data, in its own script
for part in data/dictionary.sh data/server.sh; do
    if [ -f "$part" ]; then bash "$part" "$out" "$sqlite"; fi
done
