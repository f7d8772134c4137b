#!/usr/bin/env bash
# Builds the C stand-ins of stubs/nativo/*.c (device and TEF libraries that the program loads with JNA from its
# working folder) with the machine's gcc into target/pdv, under every file name listed on the line
# "arquivos: ..." near the top of each file. Run by the build (process-classes); can be run by hand.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/pdv
for C in stubs/nativo/*.c; do
    [ -e "$C" ] || continue
    read -r -a NOMES <<< "$(sed -n 's/^.*arquivos: *//p' "$C" | head -1)"
    gcc -shared -fPIC -O2 -Wall -o "target/pdv/${NOMES[0]}" "$C"
    for N in "${NOMES[@]:1}"; do cp "target/pdv/${NOMES[0]}" "target/pdv/$N"; done
done
