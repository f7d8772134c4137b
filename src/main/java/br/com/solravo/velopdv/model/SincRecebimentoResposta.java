/*
 * Immutable pair of one page of logs and a flag for whether more logs remain.
 */
package br.com.solravo.velopdv.model;

import java.util.Collections;
import java.util.List;

/** Resultado paginado de logs para sincronização. */
public class SincRecebimentoResposta {
  private final List<ElevaLogPdv> logs;
  private final boolean hasMore;

  public SincRecebimentoResposta(List<ElevaLogPdv> logs, boolean hasMore) {
    // Null becomes an empty immutable list, so getLogs never returns null; a non-null list is kept
    // as given, not copied.
    this.logs = logs != null ? logs : Collections.emptyList();
    this.hasMore = hasMore;
  }

  public List<ElevaLogPdv> getLogs() {
    return logs;
  }

  public boolean isHasMore() {
    return hasMore;
  }
}
