#!/usr/bin/env bash
# Starts the two stand-ins of stubs/ in the background (after `mvn package`, with the database up):
# the maker's API on http://127.0.0.1:8089/ and SEFAZ on https://127.0.0.1:8443/; waits until both answer.
# Their output goes to target/standin-api.log and target/standin-sefaz.log.
set -euo pipefail
cd "$(dirname "$0")/.."
CP="target/classes:target/lib/*"
# in Brazil time, as the maker's hosts and the PDV (stubs/pdv.sh)
JAVA=(java -Duser.timezone=America/Sao_Paulo -cp "$CP")
aberta() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
aberta 8089 || setsid -f "${JAVA[@]}" br.com.solravo.standin.api.ApiStandIn > target/standin-api.log 2>&1
aberta 8443 || setsid -f "${JAVA[@]}" br.com.solravo.standin.sefaz.SefazStandIn > target/standin-sefaz.log 2>&1
for _ in $(seq 60); do aberta 8089 && aberta 8443 && exit 0; sleep 1; done
tail -5 target/standin-api.log target/standin-sefaz.log
exit 1
