#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class path, compiles the Android resources with Debian's aapt into R classes and
# target/resources.ap_, and writes Robolectric's test_config.properties and the hosts file that
# points the app's hosts at the backend stand-in on this machine (BACKEND_ADDRESS, a loopback
# address, default 127.0.0.1).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
mkdir -p $T/unpacked $T/classes $T/test-classes/com/android/tools "$GEN"

unpack() { # aar, classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        # aapt 1 rejects <id name="x"/> in values files
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" || true
    done
}

RES=()
EXTRA=()
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    name=$(basename "$aar" .aar)
    dir=$T/unpacked/$name
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # the old support libraries' resources clash with androidx's: their R comes from androidx's
    case "$name" in
        com.android.support.*|android.arch.*) ;;
        *) [ -d "$dir/res" ] && RES+=(-S "$dir/res") ;;
    esac
    if [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ] && [ -f "$dir/classes.jar" ] \
        && [ "$(unzip -p "$dir/classes.jar" | grep -a -c "${pkg//.//}/R\\$")" != 0 ]; then
        EXTRA+=("$pkg")
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-aar-classes
done

# androidx resources first
ORDERED=()
for ((i = 1; i < ${#RES[@]}; i += 2)); do case "${RES[$i]}" in *androidx.*) ORDERED+=(-S "${RES[$i]}") ;; esac; done
for ((i = 1; i < ${#RES[@]}; i += 2)); do case "${RES[$i]}" in *androidx.*) ;; *) ORDERED+=(-S "${RES[$i]}") ;; esac; done

STUBRES=()
[ -d stubs/res ] && STUBRES=(-S stubs/res)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$GEN" -F $T/resources.ap_ "${ASSETS[@]}" \
    -S src/main/res "${STUBRES[@]}" "${ORDERED[@]}" \
    --extra-packages "$(IFS=:; echo "${EXTRA[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galdevan.ihp
EOF

for h in service.example service-host.example members.example events.example portal.example \
    backend.example media.example rewards-api.example wrapper.example localhost; do
    echo "${BACKEND_ADDRESS:-127.0.0.1} $h"
done > $T/hosts
