#!/usr/bin/env bash
# Starts the PDV on this machine from its working folder target/pdv (after `mvn package`), pointed at the stand-ins
# of stubs/ (stubs/iniciar.sh) instead of the maker's hosts.
#   bash stubs/pdv.sh              # the program, as MainPDV starts it (the activation check refuses: it shows its message and ends)
#   bash stubs/pdv.sh --lancador   # the test launcher that enters behind the activation check (needs `mvn test-compile`)
set -euo pipefail
cd "$(dirname "$0")/../target/pdv"
export TZ=America/Sao_Paulo   # Brazil time for the native stand-ins too (stubs/nativo)
API=http://127.0.0.1:8089/
PROPS=(-Duser.language=pt -Duser.country=BR -Duser.timezone=America/Sao_Paulo
       -Dvelopdv.urlPDVAPI=$API -Dvelopdv.urlAtualizacao=${API}atualizacoes/ -Dvelopdv.urlPix=$API -Dvelopdv.urlScanntech=${API}scanntech/
       -Dvelopdv.urlViaCep=$API -Dvelopdv.urlIbge=$API -Dvelopdv.urlCnpjWs=$API -Dvelopdv.urlDownloads=$API)
if [ "${1:-}" = "--lancador" ]; then
    exec java "${PROPS[@]}" -cp "../classes:../test-classes:../lib/*" br.com.solravo.velopdv.geral.LancadorTeste
fi
exec java "${PROPS[@]}" -jar ../velopdv-1.03.27.jar
