#!/bin/bash
# Copies the sources that compile (build/sources.txt, paths under src/main/java) and the stand-ins
# (stubs/java) to target/build-src, unpacks the aar libraries (classes into target/classes,
# resources beside them) and runs Debian's aapt to make R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
rm -rf target/build-src; mkdir -p target/build-src target/classes target/generated-sources/r
grep -v '^\s*\(#\|$\)' build/sources.txt | (cd src/main/java && xargs cp --parents -t ../../../target/build-src)
cp -r stubs/java/. target/build-src/
libs=""; pkgs=""
for a in target/aars/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" 'res/*' AndroidManifest.xml classes.jar -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/MANIFEST.MF'
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id name=> in values nor "@id/" references to ids that are declared later.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    libs="$libs -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $libs \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "${pkgs#:}"
