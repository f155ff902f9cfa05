#!/usr/bin/env bash
# Android side of the build, run by Maven (exec-maven-plugin) in generate-sources:
# unpacks the library AARs (classes into the class folders, resources for aapt), then lets
# Debian's aapt make R.java for the app and every library and the resource apk that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    echo "aapt or $framework is missing: run  apt-get update && apt-get install -y aapt android-framework-res" >&2
    exit 1
fi

x=$target/aar-x
mkdir -p "$x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
libs=() packages=""
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$x/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        # aapt v1 knows no <id name=".."/> inside <resources>, nor a format on an android: attr
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    fi
    # androidx.test (monitor, espresso) is for the tests only
    case $name in monitor-*|espresso-*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        libs+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        fi
    fi
done

# android:lStar (API 31) is unknown to Debian's API 29 framework apk: a second -I apk declares it
lstar=$target/lstar
if [ ! -f "$lstar/lstar.apk" ]; then
    mkdir -p "$lstar/res/values"
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$lstar/AndroidManifest.xml"
    cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
    aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk" 2>/dev/null
fi

res=(-S "$top/src/main/res")
[ -d "$top/stubs/res" ] && res+=(-S "$top/stubs/res")
assets=()
[ -d "$top/stubs/assets" ] && assets=(-A "$top/stubs/assets")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
    -I "$framework" -I "$lstar/lstar.apk" "${assets[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --custom-package pro.dorvetia.player --extra-packages "$packages" \
    "${res[@]}" "${libs[@]}" 2>"$target/aapt.log" || { grep -v 'ResourceType W' "$target/aapt.log" >&2; exit 1; }

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=pro.dorvetia.player
PROPS
