#!/usr/bin/env bash
# Stand-in for the receipt printer and the cash drawer on it (print/PrinterUtils sends the drawer kick and the direct
# printouts to the Java print service named by [IMPRESSORA] IMPRESSORA): a CUPS raw queue whose backend keeps the
# bytes of every job, as the printer would receive them, in a file of its own: <folder>/<job number>.prn.
# As root: installs CUPS from Debian when missing (cups-bsd: the lpr command Java prints through), starts cupsd when
# it is not running, installs the backend (/usr/lib/cups/backend/velopdv) and adds the queue.
#   bash stubs/impressora.sh    # queue VELO_IMPRESSORA (GAVETA), folder VELO_IMPRESSORA_PASTA (/var/spool/velopdv-impressora)
set -euo pipefail
FILA=${VELO_IMPRESSORA:-GAVETA}
PASTA=${VELO_IMPRESSORA_PASTA:-/var/spool/velopdv-impressora}
if ! command -v cupsd >/dev/null || ! command -v lpr >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y cups cups-bsd
fi
mkdir -p "$PASTA"
cat > /usr/lib/cups/backend/velopdv <<'EOF'
#!/bin/sh
# Backend of stubs/impressora.sh: the bytes of job $1 go to <folder>/$1.prn, the folder named by DEVICE_URI velopdv:<folder>
[ $# -eq 0 ] && { echo 'direct velopdv "VeloPDV" "VeloPDV stand-in printer"'; exit 0; }
cat "${6:--}" > "${DEVICE_URI#velopdv:}/$1.prn"
EOF
chmod 0700 /usr/lib/cups/backend/velopdv
LC_ALL=C lpstat -r | grep -q "is running" || cupsd
lpadmin -p "$FILA" -E -v "velopdv:$PASTA" -m raw
echo "Queue $FILA: each job in $PASTA/<job>.prn"
