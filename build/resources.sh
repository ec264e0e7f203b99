#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles res/ with Debian's aapt (v1) into
# target/resources.ap_ and the library R classes; the committed R.java stays the app's R.
# Run by Maven in generate-sources: bash build/resources.sh <path of the JDK's jar tool>
set -euo pipefail
JAR=$1
T=$PWD/target
U=$T/unpacked
G=$T/generated-sources/aapt
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$U" "$G" "$T/public" "$T/lstar"
mkdir -p "$U" "$G" "$T/classes" "$T/test-classes" "$T/public/values" "$T/lstar/res/values"

res=()
pkgs=()
for scope in main test; do
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for aar in "$T"/aar/"$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
        d=$U/$name
        mkdir -p "$d"
        (cd "$d" && "$JAR" xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && (cd "$out" && "$JAR" xf "$j")
        done
        rm -rf "$out/META-INF"
        if [ "$scope" = main ] && [ -d "$d/res" ]; then
            # aapt v1 does not know aapt2's <id name="x"/> shorthand
            find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$d/res")
            if [ -s "$d/R.txt" ]; then
                pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
            fi
        fi
    done
done
rm -rf "$T/aar"

# Pin every entry of the committed R.java to its id, and declare its ids.
R=src/main/java/com/lanvivel/missedcallalert/R.java
awk '/static final class/ { type = $5 }
     /public static int/ { gsub(/;/, ""); print type, $4, $6 }' "$R" | sort > "$T/committed.txt"
{
    echo '<resources>'
    awk '$1 == "id" { printf "<item type=\"id\" name=\"%s\"/>\n", $2 }
         { printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' "$T/committed.txt"
    echo '</resources>'
} > "$T/public/values/public.xml"

# framework-res.apk is API 29; androidx.core uses android:attr/lStar (API 31): a tiny second "android".
echo '<manifest package="android"/>' > "$T/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > "$T/lstar/res/values/lstar.xml"
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FW" -F "$T/lstar/lstar.apk" 2>&1 \
    | { grep -v -e 'ResTable' || true; }

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$T/public" "${res[@]}" \
    -I "$FW" -I "$T/lstar/lstar.apk" -J "$G" --extra-packages "$extra" -F "$T/resources.ap_" 2>&1 \
    | { grep -v -e 'ResTable' -e '1607' -e '0x647' || true; }

# The committed ids must be the ids aapt gave; then aapt's own app R.java goes.
APP=$G/com/lanvivel/missedcallalert/R.java
awk '/static final class/ { type = $5 }
     /public static final int [a-zA-Z_0-9]*=/ { split($5, kv, "="); sub(/;/, "", kv[2]); print type, kv[1], kv[2] }' "$APP" \
    | sort > "$T/aapt.txt"
diff=$(comm -23 "$T/committed.txt" "$T/aapt.txt")
if [ -n "$diff" ]; then
    echo "R.java ids differ from aapt's:"; echo "$diff"; exit 1
fi
rm "$APP"
