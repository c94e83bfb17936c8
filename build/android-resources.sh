#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto target/classes, res for aapt), patches the library resources that
# Debian's aapt (aapt1) can't read, and makes R.java for the app and each library plus target/resources.ap_.
set -euo pipefail
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/assets
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
done
mkdir -p $T/test-classes
for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/test-aar/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    mkdir -p "$dir" && unzip -q -o "$aar" classes.jar -d "$dir" && unzip -q -o "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*'
done
res=(-S src/main/res)
pkgs=()
for dir in $T/aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $T/assets \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
# android:lStar (API 31) is unknown to this framework-res: core's inflater reads it through the app attr lStar instead.
sed -i -E 's/^(.*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
    $T/generated-sources/r/androidx/core/R.java
