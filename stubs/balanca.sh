#!/usr/bin/env bash
# Stand-in for the checkout scale read by balanca/UtilitarioBalanca ([BALANCA] MODELO 1 to 6): a pseudo-terminal
# linked as a serial port under /dev (where RXTX lists ports), run by socat. To each ENQ (0x05) it answers the weight
# it was given as STX, the grams in five digits, ETX (the Filizola/Toledo frame; "01250" is 1,250 kg); with no weight
# it answers nothing (the PDV's read times out). Runs in the foreground, as root (the link in /dev):
#   bash stubs/balanca.sh 1.250            # always 1,250 kg
#   bash stubs/balanca.sh /tmp/peso.txt    # the weight in kg written in that file, read at each ENQ (empty: no answer)
#   VELO_BALANCA_PORTA=/dev/ttyS9 (default): the port for [BALANCA] PORTA
set -euo pipefail
if [ "${1:-}" = "--responder" ]; then
    while IFS= read -r -n1 -d '' c; do
        [ "$c" = $'\x05' ] || continue
        peso=${2:-}
        [ -f "$peso" ] && peso=$(cat "$peso")
        peso=${peso//,/.}
        [ -n "${peso// /}" ] && printf '\x02%05d\x03' "$(awk -v p="$peso" 'BEGIN { printf "%d", p * 1000 + 0.5 }')"
    done
    exit 0
fi
# socat from Debian
if ! command -v socat >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y socat
fi
PORTA=${VELO_BALANCA_PORTA:-/dev/ttyS9}
exec socat PTY,link="$PORTA",raw,echo=0 EXEC:"bash $(realpath "$0") --responder ${1:-}"
