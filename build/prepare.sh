#!/usr/bin/env bash
# Build step (run by Maven in generate-sources, from the project root): unpacks the AARs that
# copy-dependencies left in target/aars, links the app's and the libraries' resources with
# Debian's aapt into R classes and target/k9winmy.ap_ (read by Robolectric), and makes the
# stand-in server's self-signed certificate with the trust store the test JVM uses.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$t/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  # androidx.test:monitor comes with Robolectric and is needed by the tests alone
  dest="$t/classes"; [[ $name == monitor-* ]] && dest="$t/test-classes"
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
  [[ $name == monitor-* ]] && continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [[ -d $dir/res ]]; then
    # three forms that Debian's aapt does not read
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
      -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/k9winmy.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# the stand-in server's certificate, for the host names in stubs/hosts
if [[ ! -f $t/stub-trust.p12 ]]; then
  names=$(sed -E 's/^[^ ]+ +//; s/ +/,DNS:/g; s/^/DNS:/' stubs/hosts)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=stand-in \
    -addext "subjectAltName=$names" -keyout "$t/stub.pem" -out "$t/stub-cert.pem" 2>/dev/null
  cat "$t/stub-cert.pem" >> "$t/stub.pem"
  keytool -importcert -noprompt -alias stand-in -file "$t/stub-cert.pem" -storetype PKCS12 \
    -keystore "$t/stub-trust.p12" -storepass stand-in >/dev/null
fi
