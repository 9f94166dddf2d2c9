#!/usr/bin/env bash
# Puts into the local Maven repository the two libraries no Maven registry serves, taken from
# Debian's packages without installing them: entagged (entagged.audioformats) and libskinlf-java
# (nativeskin.jar: com.l2fprod.gui.nativeskin and .region).
set -euo pipefail
cd "$(dirname "$0")"
repo="$HOME/.m2/repository"
if [ -f "$repo/debian/entagged/0.35/entagged-0.35.jar" ] && [ -f "$repo/debian/nativeskin/6.7/nativeskin-6.7.jar" ]; then
  exit 0
fi
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
(cd "$work" && apt-get download entagged libskinlf-java && for f in *.deb; do dpkg -x "$f" x; done)
mvn -q install:install-file -Dfile="$work/x/usr/share/java/entagged-tageditor-0.35.jar" \
  -DgroupId=debian -DartifactId=entagged -Dversion=0.35 -Dpackaging=jar
mvn -q install:install-file -Dfile="$work/x/usr/share/java/nativeskin.jar" \
  -DgroupId=debian -DartifactId=nativeskin -Dversion=6.7 -Dpackaging=jar
