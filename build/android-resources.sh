#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars into the class folders and runs aapt over the
# app's resources and theirs: R.java for every package, and the resources apk Robolectric loads.
# Arguments: project folder, build folder, the framework-res.apk that aapt links against.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"
res=() packages=()
while IFS= read -r aar; do
    name=$(dirname "${aar#"$target"/aars/}" | tr / .)
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    # Test-only AARs (androidx.test) go beside the test classes.
    case "$aar" in */androidx/test/*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.kotlin_module' -d "$classes"
    done
    case "$aar" in */androidx/test/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < <(find "$target/aars" -name '*.aar' | sort)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
