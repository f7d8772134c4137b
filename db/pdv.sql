-- VeloPDV: the local database `pdv`, every table and column the program's SQL uses (db/servidor.sh loads it).
-- The server must run with lower_case_table_names=1 (set before the data directory is initialised):
-- the code writes the same tables in different cases (vendaProduto / vendaproduto). Names here are lower case.
-- sql_mode must not contain ONLY_FULL_GROUP_BY, PIPES_AS_CONCAT, ANSI_QUOTES or NO_ZERO_DATE (MariaDB's default is fine).
-- Non-key columns accept NULL and have a default, so the program's INSERTs that leave columns out succeed.
-- Left out: the tables the program creates itself (elevaatalhopdv, elevagrupoacessopermissaopdv, vendanfe,
-- velopdvsincapi, velopdvupdateatualizado) and those only named in the copy lists (the sync brings their DDL).
-- Re-running is harmless (IF NOT EXISTS).

CREATE TABLE IF NOT EXISTS `categoria` (
  `categoriaId` INT NOT NULL,
  `categoriaCompletoId` VARCHAR(255) DEFAULT NULL,
  `categoriaPaiId` INT DEFAULT 0,
  `ordem` INT DEFAULT 0,
  `existeFilho` TINYINT DEFAULT 0,
  `categoria` VARCHAR(255) DEFAULT NULL,
  `isTipo` TINYINT DEFAULT 0,
  `isAtivo` TINYINT DEFAULT 1,
  PRIMARY KEY (`categoriaId`)
);

CREATE TABLE IF NOT EXISTS `centrocusto` (
  `centroCustoId` INT NOT NULL,
  `centroCusto` VARCHAR(255) DEFAULT NULL,
  `isAtivo` TINYINT DEFAULT 1,
  PRIMARY KEY (`centroCustoId`)
);

CREATE TABLE IF NOT EXISTS `elevacertificado` (
  `certificado` LONGBLOB DEFAULT NULL,
  `senha` VARCHAR(255) DEFAULT NULL,
  `elevaEmpresaId` INT DEFAULT 0,
  `isAtivo` TINYINT DEFAULT 1,
  `dataInicioValidade` DATE DEFAULT NULL,
  `dataValidade` DATE DEFAULT NULL,
  `nomeArquivo` VARCHAR(255) DEFAULT NULL,
  `ambienteCertificado` TINYINT DEFAULT 0,
  `isSolicitarSenha` TINYINT DEFAULT 0,
  `cnpj` VARCHAR(20) DEFAULT NULL,
  `modeloCertificado` VARCHAR(10) DEFAULT NULL,
  `isNfce` TINYINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `elevaempresa` (
  `elevaEmpresaId` INT NOT NULL,
  `razaoSocial` VARCHAR(255) DEFAULT NULL,
  `nomeFantasia` VARCHAR(255) DEFAULT NULL,
  `cnpj` VARCHAR(20) DEFAULT NULL,
  `ie` VARCHAR(20) DEFAULT NULL,
  `im` VARCHAR(20) DEFAULT NULL,
  `veloId` INT DEFAULT 0,
  `estadoId` INT DEFAULT 0,
  `tipoEnquadramento` INT DEFAULT 0,
  `codMunicipio` VARCHAR(10) DEFAULT NULL,
  `numPdv` INT DEFAULT 0,
  `logradouro` VARCHAR(255) DEFAULT NULL,
  `numero` VARCHAR(20) DEFAULT NULL,
  `bairro` VARCHAR(100) DEFAULT NULL,
  `municipio` VARCHAR(100) DEFAULT NULL,
  `uf` VARCHAR(2) DEFAULT NULL,
  `cep` VARCHAR(10) DEFAULT NULL,
  PRIMARY KEY (`elevaEmpresaId`)
);

CREATE TABLE IF NOT EXISTS `elevanumeronfcenfe` (
  `serie` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `elevaPdvId` INT DEFAULT 0,
  `isAtivo` TINYINT DEFAULT 1,
  `numeroNfce` INT DEFAULT 0,
  `numeroNfe` INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `elevaparametro` (
  `elevaParametroId` INT NOT NULL,
  `valor` TEXT DEFAULT NULL,
  PRIMARY KEY (`elevaParametroId`)
);

CREATE TABLE IF NOT EXISTS `elevaparametroempresa` (
  `elevaParametroId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `valor` TEXT DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS `elevapdv` (
  `elevaPdvId` INT NOT NULL,
  `isAtivo` TINYINT DEFAULT 1,
  `dataValidacao` DATE DEFAULT NULL,
  `enderecoMac` VARCHAR(500) DEFAULT NULL,
  `tokenPdv` VARCHAR(255) DEFAULT NULL,
  `numeroPdv` INT DEFAULT 0,
  `descricaoPdv` VARCHAR(100) DEFAULT NULL,
  `impressora` VARCHAR(255) DEFAULT NULL,
  `isPreview` TINYINT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  PRIMARY KEY (`elevaPdvId`)
);

CREATE TABLE IF NOT EXISTS `elevausuario` (
  `elevaUsuarioId` INT NOT NULL,
  `usuario` VARCHAR(100) DEFAULT NULL,
  `nomeUsuario` VARCHAR(255) DEFAULT NULL,
  `emailUsuario` VARCHAR(255) DEFAULT NULL,
  `senha` VARCHAR(100) DEFAULT NULL,
  `isAtivo` TINYINT DEFAULT 1,
  `isAcessoSistema` TINYINT DEFAULT 0,
  `cadastroCaixaId` INT DEFAULT 0,
  `elevaGrupoAcessoId` INT DEFAULT 0,
  `arrEmpresas` VARCHAR(255) DEFAULT NULL,
  `cartaoAutorizacao` VARCHAR(100) DEFAULT NULL,
  PRIMARY KEY (`elevaUsuarioId`)
);

CREATE TABLE IF NOT EXISTS `elevausuarioempresa` (
  `elevaUsuarioId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `elevausuariopermissaoempresa` (
  `elevaUsuarioId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `elevaUsuarioPermissaoId` INT DEFAULT 0,
  `valor` VARCHAR(255) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS `formaprazorecebimento` (
  `formaRecebimentoId` INT DEFAULT 0,
  `prazoRecebimentoId` INT DEFAULT 0,
  `taxaOperacao` DECIMAL(10,4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `formarecebimento` (
  `formaRecebimentoId` INT NOT NULL,
  `formaRecebimento` VARCHAR(100) DEFAULT NULL,
  `operadoraId` INT DEFAULT 0,
  `isOperadora` TINYINT DEFAULT 0,
  `carenciaJuros` INT DEFAULT 0,
  `carenciaMulta` INT DEFAULT 0,
  `multaAtraso` DECIMAL(10,4) DEFAULT 0,
  `jurosAtraso` DECIMAL(10,4) DEFAULT 0,
  `cadastroCaixaId` INT DEFAULT 0,
  `caixa` VARCHAR(100) DEFAULT NULL,
  `exigeCliente` TINYINT DEFAULT 0,
  `taxaOperacao` DECIMAL(10,4) DEFAULT 0,
  `isQuitarParcela` TINYINT DEFAULT 0,
  `isPIX` TINYINT DEFAULT 0,
  `isControleCredito` TINYINT DEFAULT 0,
  `tipoCartao` TINYINT DEFAULT 0,
  `isDebitoConta` TINYINT DEFAULT 0,
  `isTEF` TINYINT DEFAULT 0,
  `adquirentePOS` INT DEFAULT 0,
  `numeroSeriePOS` VARCHAR(50) DEFAULT NULL,
  `codigoNfe` VARCHAR(5) DEFAULT NULL,
  `isGiftCard` TINYINT DEFAULT 0,
  `isSolicitarNSUVenda` TINYINT DEFAULT 0,
  `cnpjIntegradora` VARCHAR(20) DEFAULT NULL,
  `isBoleto` TINYINT DEFAULT 0,
  `isRecebimento` TINYINT DEFAULT 1,
  `isCaixinha` TINYINT DEFAULT 0,
  `empresasId` VARCHAR(255) DEFAULT NULL,
  `tBand` VARCHAR(10) DEFAULT NULL,
  `creditoEm` INT DEFAULT 0,
  PRIMARY KEY (`formaRecebimentoId`)
);

CREATE TABLE IF NOT EXISTS `intermediadormarketplace` (
  `intermediadorMarketplaceId` INT NOT NULL,
  `cnpj` VARCHAR(20) DEFAULT NULL,
  `nomeMarketplace` VARCHAR(255) DEFAULT NULL,
  `identificador` VARCHAR(255) DEFAULT NULL,
  `isPrincipal` TINYINT DEFAULT 0,
  PRIMARY KEY (`intermediadorMarketplaceId`)
);

CREATE TABLE IF NOT EXISTS `motivocancelamento` (
  `motivoCancelamentoId` INT NOT NULL,
  `descricao` VARCHAR(255) DEFAULT NULL,
  `isAtivo` TINYINT DEFAULT 1,
  `ordem` INT DEFAULT 0,
  PRIMARY KEY (`motivoCancelamentoId`)
);

CREATE TABLE IF NOT EXISTS `pessoa` (
  `pessoaId` INT NOT NULL,
  `nomeRazaoSocial` VARCHAR(255) DEFAULT NULL,
  `apelidoFantasia` VARCHAR(255) DEFAULT NULL,
  `isTipo` TINYINT DEFAULT 0,
  `cpfCnpj` VARCHAR(20) DEFAULT NULL,
  `rgIm` VARCHAR(30) DEFAULT NULL,
  `cnhIe` VARCHAR(30) DEFAULT NULL,
  `email` VARCHAR(255) DEFAULT NULL,
  `telefone` VARCHAR(30) DEFAULT NULL,
  `dataCadastro` DATE DEFAULT NULL,
  `horaCadastro` TIME DEFAULT NULL,
  `dataAtualizacao` DATE DEFAULT NULL,
  `horaAtualizacao` TIME DEFAULT NULL,
  `dataNascimentoFundacao` DATE DEFAULT NULL,
  `elevaEmpresaAtualizacaoId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `isCliente` TINYINT DEFAULT 0,
  `isFornecedor` TINYINT DEFAULT 0,
  `isTransporte` TINYINT DEFAULT 0,
  `produtoTabelaPrecoId` INT DEFAULT 0,
  `produtoTabelaPreco` VARCHAR(100) DEFAULT NULL,
  `pessoaClassificacaoId` INT DEFAULT 0,
  `isIsentoIe` TINYINT DEFAULT 0,
  `saldoCredito` DECIMAL(15,2) DEFAULT 0,
  `limiteCredito` DECIMAL(15,2) DEFAULT 0,
  `pessoaEnderecoId` INT DEFAULT 0,
  `logradouro` VARCHAR(255) DEFAULT NULL,
  `numero` VARCHAR(20) DEFAULT NULL,
  `complemento` VARCHAR(255) DEFAULT NULL,
  `bairro` VARCHAR(100) DEFAULT NULL,
  `cidade` VARCHAR(100) DEFAULT NULL,
  `codigoIbge` INT DEFAULT 0,
  `estado` VARCHAR(50) DEFAULT NULL,
  `cep` VARCHAR(10) DEFAULT NULL,
  `referencia` VARCHAR(255) DEFAULT NULL,
  `pais` VARCHAR(60) DEFAULT NULL,
  `codigoIbgePais` INT DEFAULT 0,
  PRIMARY KEY (`pessoaId`)
);

CREATE TABLE IF NOT EXISTS `pessoaclassificacao` (
  `pessoaClassificacaoId` INT NOT NULL,
  `pessoaClassificacao` VARCHAR(255) DEFAULT NULL,
  `isBloquearVendas` TINYINT DEFAULT 0,
  `numDiasBloquearVendas` INT DEFAULT 0,
  PRIMARY KEY (`pessoaClassificacaoId`)
);

CREATE TABLE IF NOT EXISTS `prazorecebimento` (
  `prazoRecebimentoId` INT NOT NULL,
  `prazo` VARCHAR(100) DEFAULT NULL,
  `isPrimeiraProgramada` TINYINT DEFAULT 0,
  `prazoPrimeira` INT DEFAULT 0,
  `numParcelas` INT DEFAULT 0,
  `periodicidade` VARCHAR(50) DEFAULT NULL,
  `tipoPeriodicidade` INT DEFAULT 0,
  `tipoJuros` INT DEFAULT 0,
  `taxaJuros` DECIMAL(10,4) DEFAULT 0,
  `isAtivo` TINYINT DEFAULT 1,
  PRIMARY KEY (`prazoRecebimentoId`)
);

CREATE TABLE IF NOT EXISTS `produto` (
  `produtoId` INT NOT NULL,
  `produto` VARCHAR(255) DEFAULT NULL,
  `produtoGrupoId` INT DEFAULT 0,
  `grupo` VARCHAR(100) DEFAULT NULL,
  `produtoMarcaId` INT DEFAULT 0,
  `marca` VARCHAR(100) DEFAULT NULL,
  `unidade` VARCHAR(6) DEFAULT NULL,
  `codBarras` VARCHAR(50) DEFAULT NULL,
  `referencia` VARCHAR(100) DEFAULT NULL,
  `ncm` VARCHAR(10) DEFAULT NULL,
  `cest` VARCHAR(10) DEFAULT NULL,
  `cProdANP` VARCHAR(20) DEFAULT NULL,
  `casaDecimal` INT DEFAULT 0,
  `isGrade` TINYINT DEFAULT 0,
  `isControleEstoque` TINYINT DEFAULT 0,
  `isBalanca` TINYINT DEFAULT 0,
  `isBalancaCheckout` TINYINT DEFAULT 0,
  `urlImagem` VARCHAR(500) DEFAULT NULL,
  `tipoProduto` INT DEFAULT 0,
  `isKitDesmembrado` TINYINT DEFAULT 0,
  `isKitOpcao` TINYINT DEFAULT 0,
  `isSerial` TINYINT DEFAULT 0,
  `observacao` TEXT DEFAULT NULL,
  `isAtivo` TINYINT DEFAULT 1,
  `unidadeTributavel` VARCHAR(6) DEFAULT NULL,
  `quantidadeTributavel` DECIMAL(15,4) DEFAULT 0,
  PRIMARY KEY (`produtoId`)
);

CREATE TABLE IF NOT EXISTS `produtobarras` (
  `produtoId` INT DEFAULT 0,
  `codBarras` VARCHAR(50) DEFAULT NULL,
  `multiplicador` DECIMAL(15,4) DEFAULT 1
);

CREATE TABLE IF NOT EXISTS `produtoempresa` (
  `produtoId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `isAtivo` TINYINT DEFAULT 1,
  `precoCusto` DECIMAL(15,4) DEFAULT 0,
  `precoVenda` DECIMAL(15,4) DEFAULT 0,
  `precoPromocao` DECIMAL(15,4) DEFAULT 0,
  `isPromocao` TINYINT DEFAULT 0,
  `dataPromocaoInicial` DATE DEFAULT NULL,
  `dataPromocaoFinal` DATE DEFAULT NULL,
  `isPromocaoSemana` VARCHAR(20) DEFAULT NULL,
  `quantidade` DECIMAL(15,4) DEFAULT 0,
  `impostoFederal` DECIMAL(10,4) DEFAULT 0,
  `impostoEstadual` DECIMAL(10,4) DEFAULT 0,
  `impostoMunicipal` DECIMAL(10,4) DEFAULT 0,
  `impostoImportado` DECIMAL(10,4) DEFAULT 0,
  `isPrecoAberto` TINYINT DEFAULT 0,
  `produtoGrupoTributarioId` INT DEFAULT 0,
  `cstCsosnNfce` VARCHAR(4) DEFAULT NULL,
  `cstOrigem` VARCHAR(2) DEFAULT NULL,
  `precoMinimo` DECIMAL(15,4) DEFAULT 0,
  `cfopNfce` VARCHAR(5) DEFAULT NULL,
  `redBcIcmsNfce` DECIMAL(10,4) DEFAULT 0,
  `descontoMaximo` DECIMAL(10,4) DEFAULT 0,
  `cstPis` VARCHAR(3) DEFAULT NULL,
  `pPist` DECIMAL(10,4) DEFAULT 0,
  `cstCofins` VARCHAR(3) DEFAULT NULL,
  `pCofins` DECIMAL(10,4) DEFAULT 0,
  `cstIpi` VARCHAR(3) DEFAULT NULL,
  `aliquotaIpi` DECIMAL(10,4) DEFAULT 0,
  `codigoEnquadramentoIpi` VARCHAR(5) DEFAULT NULL,
  `aliquotaIcmsNfce` DECIMAL(10,4) DEFAULT 0,
  `aliquotaIcms` DECIMAL(10,4) DEFAULT 0,
  `aliquotaIcmsSt` DECIMAL(10,4) DEFAULT 0,
  `aliquotaFcpNfce` DECIMAL(10,4) DEFAULT 0,
  `aliquotaFcpStNfce` DECIMAL(10,4) DEFAULT 0,
  `motivoDesoneracao` INT DEFAULT 0,
  `localizacao` VARCHAR(100) DEFAULT NULL,
  `adRemICMSRet` DECIMAL(10,4) DEFAULT 0,
  `cBenef` VARCHAR(10) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS `produtoestoqueqtd` (
  `produtoId` INT DEFAULT 0,
  `produtoGradeId` INT DEFAULT 0,
  `produtoEstoqueId` INT DEFAULT 0,
  `quantidade` DECIMAL(15,4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `produtograde` (
  `produtoGradeId` INT NOT NULL,
  `produtoId` INT DEFAULT 0,
  `coluna` VARCHAR(50) DEFAULT NULL,
  `linha` VARCHAR(50) DEFAULT NULL,
  `codBarras` VARCHAR(50) DEFAULT NULL,
  `isAtivo` TINYINT DEFAULT 1,
  `ordemColuna` INT DEFAULT 0,
  `ordemLinha` INT DEFAULT 0,
  PRIMARY KEY (`produtoGradeId`)
);

CREATE TABLE IF NOT EXISTS `produtogradeempresa` (
  `produtoGradeId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `precoCusto` DECIMAL(15,4) DEFAULT 0,
  `precoVenda` DECIMAL(15,4) DEFAULT 0,
  `margemVenda` DECIMAL(10,4) DEFAULT 0,
  `markupVenda` DECIMAL(10,4) DEFAULT 0,
  `quantidade` DECIMAL(15,4) DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `produtokit` (
  `produtoKitId` INT NOT NULL,
  `produtoPaiId` INT DEFAULT 0,
  `produtoId` INT DEFAULT 0,
  `produtoGradeId` INT DEFAULT 0,
  `quantidade` DECIMAL(15,4) DEFAULT 0,
  `valorAdicional` DECIMAL(15,4) DEFAULT 0,
  `produtoKitOpcaoId` INT DEFAULT 0,
  PRIMARY KEY (`produtoKitId`)
);

CREATE TABLE IF NOT EXISTS `produtokitopcao` (
  `produtoKitOpcaoId` INT NOT NULL,
  `opcao` VARCHAR(100) DEFAULT NULL,
  PRIMARY KEY (`produtoKitOpcaoId`)
);

CREATE TABLE IF NOT EXISTS `produtoprecoqtd` (
  `produtoId` INT DEFAULT 0,
  `quantidade` DECIMAL(15,4) DEFAULT 0,
  `valorFinal` DECIMAL(15,4) DEFAULT 0,
  `tipoVenda` INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `produtoserial` (
  `produtoSerialId` INT NOT NULL,
  `produtoId` INT DEFAULT 0,
  `produtoGradeId` INT DEFAULT 0,
  `serial` VARCHAR(100) DEFAULT NULL,
  `isSituacao` TINYINT DEFAULT 0,
  PRIMARY KEY (`produtoSerialId`)
);

CREATE TABLE IF NOT EXISTS `produtotabelapreco` (
  `produtoTabelaPrecoId` INT NOT NULL,
  `tabelaPreco` VARCHAR(100) DEFAULT NULL,
  `isAtivo` TINYINT DEFAULT 1,
  `isTipoTabelaPreco` TINYINT DEFAULT 0,
  `percentualPreco` DECIMAL(10,4) DEFAULT 0,
  PRIMARY KEY (`produtoTabelaPrecoId`)
);

CREATE TABLE IF NOT EXISTS `produtotabelaprecoespecial` (
  `produtoTabelaPrecoEspecialId` INT NOT NULL,
  `produtoTabelaPrecoId` INT DEFAULT 0,
  `produtoId` INT DEFAULT 0,
  `isTipoTabelaPreco` TINYINT DEFAULT 0,
  `percentualPreco` DECIMAL(10,4) DEFAULT 0,
  PRIMARY KEY (`produtoTabelaPrecoEspecialId`)
);

CREATE TABLE IF NOT EXISTS `scanntechpromocao` (
  `id_promocao` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `titulo` VARCHAR(255) DEFAULT NULL,
  `descricao` VARCHAR(500) DEFAULT NULL,
  `tipoId` INT DEFAULT 0,
  `isFormaPago` TINYINT DEFAULT 0,
  `precoDescuento` DECIMAL(15,4) DEFAULT 0,
  `qtdMin` INT DEFAULT 0,
  `qtdPaga` INT DEFAULT 0,
  `limitePorVenda` INT DEFAULT 0,
  `isAtivo` TINYINT DEFAULT 1,
  `dataFim` DATE DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS `scanntechpromocaobin` (
  `id_promocao` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `bin` VARCHAR(10) DEFAULT NULL,
  `codigoTipoPagamento` INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `scanntechpromocaoitem` (
  `scanntechPromocaoItemId` INT NOT NULL AUTO_INCREMENT,
  `id_promocao` INT DEFAULT 0,
  `codBarras` VARCHAR(50) DEFAULT NULL,
  `produtoNome` VARCHAR(255) DEFAULT NULL,
  PRIMARY KEY (`scanntechPromocaoItemId`)
);

CREATE TABLE IF NOT EXISTS `banco` (
  `ispb` VARCHAR(8) DEFAULT NULL,
  `banco` VARCHAR(255) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS `estado` (
  `estadoId` INT NOT NULL,
  `codigoIbgeEstado` INT DEFAULT 0,
  `sigla` VARCHAR(2) DEFAULT NULL,
  `estado` VARCHAR(50) DEFAULT NULL,
  `tempoCancelamentoNfce` INT DEFAULT 0,
  `tempoCancelamentoNfe` INT DEFAULT 0,
  `isHorarioVerao` TINYINT DEFAULT 0,
  `fuso` INT DEFAULT 0,
  `servidorNfce` VARCHAR(255) DEFAULT NULL,
  `servidorNfceHomologacao` VARCHAR(255) DEFAULT NULL,
  `servidorNfceCancelar` VARCHAR(255) DEFAULT NULL,
  `servidorNfceCancelarHomologacao` VARCHAR(255) DEFAULT NULL,
  `servidorNfe` VARCHAR(255) DEFAULT NULL,
  `servidorNfeHomologacao` VARCHAR(255) DEFAULT NULL,
  `servidorNfeCancelar` VARCHAR(255) DEFAULT NULL,
  `servidorNfeCancelarHomologacao` VARCHAR(255) DEFAULT NULL,
  `servidorNfceQrCode` VARCHAR(255) DEFAULT NULL,
  `servidorNfceHomologacaoQrCode` VARCHAR(255) DEFAULT NULL,
  `servidorNfeConsultarPorChave` VARCHAR(255) DEFAULT NULL,
  `servidorNfceConsultarPorChave` VARCHAR(255) DEFAULT NULL,
  `servidorNfeConsultarHomologacaoPorChave` VARCHAR(255) DEFAULT NULL,
  `servidorNfceConsultarHomologacaoPorChave` VARCHAR(255) DEFAULT NULL,
  `servidorNfeInutilizacao` VARCHAR(255) DEFAULT NULL,
  `servidorNfceInutilizacao` VARCHAR(255) DEFAULT NULL,
  `servidorNfeInutilizacaoHomologacao` VARCHAR(255) DEFAULT NULL,
  `servidorNfceInutilizacaoHomologacao` VARCHAR(255) DEFAULT NULL,
  `nfceRetAutorizacao` VARCHAR(255) DEFAULT NULL,
  `nfceRetAutorizacaoHomologacao` VARCHAR(255) DEFAULT NULL,
  `nfceConsultaProtocolo` VARCHAR(255) DEFAULT NULL,
  `nfceConsultaProtocoloHomologacao` VARCHAR(255) DEFAULT NULL,
  `nfeConsultaProtocolo` VARCHAR(255) DEFAULT NULL,
  `nfeConsultaProtocoloHomologacao` VARCHAR(255) DEFAULT NULL,
  PRIMARY KEY (`estadoId`)
);

CREATE TABLE IF NOT EXISTS `scanntechfechamento` (
  `scanntechFechamentoId` INT NOT NULL AUTO_INCREMENT,
  `dataFechamento` DATE DEFAULT NULL,
  `retorno` VARCHAR(1000) DEFAULT NULL,
  `transmitido` INT DEFAULT 0,
  `caixaId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `dataEnvio` VARCHAR(30) DEFAULT NULL,
  PRIMARY KEY (`scanntechFechamentoId`)
);

CREATE TABLE IF NOT EXISTS `scanntechvenda` (
  `scanntechVendaId` INT NOT NULL AUTO_INCREMENT,
  `vendaUnicoId` VARCHAR(50) DEFAULT NULL,
  `caixaId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `dataRegistro` VARCHAR(30) DEFAULT NULL,
  `cancelamento` TINYINT DEFAULT 0,
  `transmitido` INT DEFAULT 0,
  `retorno` VARCHAR(1000) DEFAULT NULL,
  `dataEnvio` VARCHAR(30) DEFAULT NULL,
  PRIMARY KEY (`scanntechVendaId`)
);

CREATE TABLE IF NOT EXISTS `caixaabertura` (
  `caixaAberturaId` INT NOT NULL AUTO_INCREMENT,
  `caixaAberturaUnicoId` VARCHAR(50) DEFAULT NULL,
  `dataAbertura` DATE DEFAULT NULL,
  `horaAbertura` TIME DEFAULT NULL,
  `elevaEmpresaId` INT DEFAULT 0,
  `elevaUsuarioId` INT DEFAULT 0,
  `observacao` VARCHAR(500) DEFAULT NULL,
  `elevaPdvId` INT DEFAULT 0,
  `isSituacao` TINYINT DEFAULT 0,
  `dataFechamento` DATE DEFAULT NULL,
  `horaFechamento` TIME DEFAULT NULL,
  `observacaoFechamento` VARCHAR(500) DEFAULT NULL,
  `elevaUsuarioFechamentoId` INT DEFAULT 0,
  PRIMARY KEY (`caixaAberturaId`)
);

CREATE TABLE IF NOT EXISTS `caixafechamento` (
  `valor` DECIMAL(15,2) DEFAULT 0,
  `valorInformado` DECIMAL(15,2) DEFAULT 0,
  `formaRecebimentoId` INT DEFAULT 0,
  `caixaAberturaUnicoId` VARCHAR(50) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS `caixasangriasuprimento` (
  `caixaSangriaSuprimentoId` INT NOT NULL AUTO_INCREMENT,
  `caixaSangriaSuprimentoUnicoId` VARCHAR(50) DEFAULT NULL,
  `valor` DECIMAL(15,2) DEFAULT 0,
  `isSangriaSuprimento` TINYINT DEFAULT 0,
  `observacao` VARCHAR(500) DEFAULT NULL,
  `dataLancamento` DATE DEFAULT NULL,
  `horaLancamento` TIME DEFAULT NULL,
  `isAberturaFechamento` TINYINT DEFAULT 0,
  `elevaUsuarioId` INT DEFAULT 0,
  `caixaAberturaUnicoId` VARCHAR(50) DEFAULT NULL,
  `elevaEmpresaId` INT DEFAULT 0,
  PRIMARY KEY (`caixaSangriaSuprimentoId`)
);

CREATE TABLE IF NOT EXISTS `conta` (
  `contaId` INT NOT NULL AUTO_INCREMENT,
  `contaUnicoId` VARCHAR(50) DEFAULT NULL,
  `registroUnicoId` VARCHAR(50) DEFAULT NULL,
  `tipoRegistro` TINYINT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `pessoaId` INT DEFAULT 0,
  `descricao` VARCHAR(255) DEFAULT NULL,
  `valor` DECIMAL(15,2) DEFAULT 0,
  `isTipo` TINYINT DEFAULT 0,
  `dataEmissao` DATE DEFAULT NULL,
  `elevaUsuarioId` INT DEFAULT 0,
  `dataCadastro` DATE DEFAULT NULL,
  `horaCadastro` TIME DEFAULT NULL,
  `isTipoParcelamento` TINYINT DEFAULT 0,
  `observacao` VARCHAR(500) DEFAULT NULL,
  `formaRecebimentoId` INT DEFAULT 0,
  `cadastroCaixaId` INT DEFAULT 0,
  `prazoRecebimentoId` INT DEFAULT 0,
  `valorJurosPrazo` DECIMAL(15,2) DEFAULT 0,
  `dataCompetencia` DATE DEFAULT NULL,
  `cartaoCaixaId` INT DEFAULT 0,
  PRIMARY KEY (`contaId`)
);

CREATE TABLE IF NOT EXISTS `contapacotepagamento` (
  `contaPacotePagamentoId` INT NOT NULL AUTO_INCREMENT,
  `contaPacotePagamentoUnicoId` VARCHAR(50) DEFAULT NULL,
  `valor` DECIMAL(15,2) DEFAULT 0,
  `valorTaxaCartao` DECIMAL(15,2) DEFAULT 0,
  `isCompensado` TINYINT DEFAULT 0,
  `dataCompensado` DATE DEFAULT NULL,
  `horaCompensado` TIME DEFAULT NULL,
  `dataPacote` DATE DEFAULT NULL,
  `horaPacote` TIME DEFAULT NULL,
  `dataVencimento` DATE DEFAULT NULL,
  `caixaAberturaUnicoId` VARCHAR(50) DEFAULT NULL,
  `formaRecebimentoId` INT DEFAULT 0,
  `cadastroCaixaId` INT DEFAULT 0,
  `valorJuros` DECIMAL(15,2) DEFAULT 0,
  PRIMARY KEY (`contaPacotePagamentoId`)
);

CREATE TABLE IF NOT EXISTS `contapagamento` (
  `contaParcelaUnicoId` VARCHAR(50) DEFAULT NULL,
  `formaRecebimentoId` INT DEFAULT 0,
  `elevaUsuarioId` INT DEFAULT 0,
  `valor` DECIMAL(15,2) DEFAULT 0,
  `dataPagamento` DATE DEFAULT NULL,
  `horaPagamento` TIME DEFAULT NULL,
  `contaPacotePagamentoUnicoId` VARCHAR(50) DEFAULT NULL,
  `valorDesconto` DECIMAL(15,2) DEFAULT 0,
  `valorJuros` DECIMAL(15,2) DEFAULT 0,
  `cadastroCaixaId` INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `contaparcela` (
  `contaParcelaId` INT NOT NULL AUTO_INCREMENT,
  `contaUnicoId` VARCHAR(50) DEFAULT NULL,
  `contaParcelaUnicoId` VARCHAR(50) DEFAULT NULL,
  `pessoaId` INT DEFAULT 0,
  `nomeRazaoSocial` VARCHAR(255) DEFAULT NULL,
  `isTipo` TINYINT DEFAULT 0,
  `descricao` VARCHAR(255) DEFAULT NULL,
  `categoria` VARCHAR(255) DEFAULT NULL,
  `centroCusto` VARCHAR(255) DEFAULT NULL,
  `documento` VARCHAR(50) DEFAULT NULL,
  `parcela` VARCHAR(20) DEFAULT NULL,
  `dataVencimento` DATE DEFAULT NULL,
  `valorParcela` DECIMAL(15,2) DEFAULT 0,
  `formaRecebimentoId` INT DEFAULT 0,
  `formaRecebimento` VARCHAR(100) DEFAULT NULL,
  `cadastroCaixaId` INT DEFAULT 0,
  `caixa` VARCHAR(100) DEFAULT NULL,
  `prazoRecebimentoId` INT DEFAULT 0,
  `multaAtraso` DECIMAL(10,4) DEFAULT 0,
  `jurosAtraso` DECIMAL(10,4) DEFAULT 0,
  `carenciaMulta` INT DEFAULT 0,
  `carenciaJuros` INT DEFAULT 0,
  `cpfCnpj` VARCHAR(20) DEFAULT NULL,
  `dataCompetencia` DATE DEFAULT NULL,
  `dataEmissao` DATE DEFAULT NULL,
  `cartaoCaixaId` INT DEFAULT 0,
  `totalCategoriaCentroCusto` INT DEFAULT 0,
  `codBarras` VARCHAR(30) DEFAULT NULL,
  `isControleCredito` TINYINT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `isSituacao` TINYINT DEFAULT 0,
  PRIMARY KEY (`contaParcelaId`)
);

CREATE TABLE IF NOT EXISTS `elevalogpdvatualizado` (
  `elevaPdvId` INT DEFAULT 0,
  `ultimoLogPdvId` INT DEFAULT 0,
  `dataHoraAtualizacao` DATETIME DEFAULT NULL,
  `isEnvio` TINYINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `giftcardrecebimento` (
  `valorRecebido` DECIMAL(15,2) DEFAULT 0,
  `formaRecebimentoId` INT DEFAULT 0,
  `isCancelado` TINYINT DEFAULT 0,
  `valorRecebimento` DECIMAL(15,2) DEFAULT 0,
  `caixaAberturaUnicoId` VARCHAR(50) DEFAULT NULL,
  `registroUnicoId` VARCHAR(50) DEFAULT NULL,
  `prazoRecebimentoId` INT DEFAULT 0,
  `isTipo` TINYINT DEFAULT 0,
  `isSituacaoPagamento` TINYINT DEFAULT 0,
  `numeroTransacao` VARCHAR(100) DEFAULT NULL,
  `numIndice` INT DEFAULT 0,
  `codBandeira` VARCHAR(10) DEFAULT NULL,
  `cnpjCredenciadora` VARCHAR(20) DEFAULT NULL,
  `codNF` VARCHAR(5) DEFAULT NULL,
  `pessoaCreditoId` INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `venda` (
  `vendaId` INT NOT NULL AUTO_INCREMENT,
  `vendaUnicoId` VARCHAR(50) DEFAULT NULL,
  `vendaUUID` BINARY(16) DEFAULT NULL,
  `elevaEmpresaId` INT DEFAULT 0,
  `elevaUsuarioId` INT DEFAULT 0,
  `dataInicio` DATE DEFAULT NULL,
  `horaInicio` TIME DEFAULT NULL,
  `dataFim` DATE DEFAULT NULL,
  `horaFim` TIME DEFAULT NULL,
  `finNfe` TINYINT DEFAULT 1,
  `natOp` VARCHAR(100) DEFAULT NULL,
  `caixaAberturaUnicoId` VARCHAR(50) DEFAULT NULL,
  `isLocalOrigem` TINYINT DEFAULT 0,
  `isSituacao` TINYINT DEFAULT 0,
  `isCancelado` TINYINT DEFAULT 0,
  `isNfce` TINYINT DEFAULT 0,
  `isNfe` TINYINT DEFAULT 0,
  `isFaturado` TINYINT DEFAULT 0,
  `numeroItens` INT DEFAULT 0,
  `valorTotalVenda` DECIMAL(15,2) DEFAULT 0,
  `descontoTotalVenda` DECIMAL(15,2) DEFAULT 0,
  `acrescimoTotalVenda` DECIMAL(15,2) DEFAULT 0,
  `vFrete` DECIMAL(15,2) DEFAULT 0,
  `valorTroco` DECIMAL(15,2) DEFAULT 0,
  `valorProdutos` DECIMAL(15,2) DEFAULT 0,
  `vBC` DECIMAL(15,2) DEFAULT 0,
  `vICMS` DECIMAL(15,2) DEFAULT 0,
  `vBCST` DECIMAL(15,2) DEFAULT 0,
  `vST` DECIMAL(15,2) DEFAULT 0,
  `vICMSDeson` DECIMAL(15,2) DEFAULT 0,
  `vFCP` DECIMAL(15,2) DEFAULT 0,
  `vFCPST` DECIMAL(15,2) DEFAULT 0,
  `vFCPSTRet` DECIMAL(15,2) DEFAULT 0,
  `vSeg` DECIMAL(15,2) DEFAULT 0,
  `vIpi` DECIMAL(15,2) DEFAULT 0,
  `vIpiDevol` DECIMAL(15,2) DEFAULT 0,
  `vPis` DECIMAL(15,2) DEFAULT 0,
  `vCofins` DECIMAL(15,2) DEFAULT 0,
  `vTotTrib` DECIMAL(15,2) DEFAULT 0,
  `valorImpostoFederal` DECIMAL(15,2) DEFAULT 0,
  `valorImpostoEstadual` DECIMAL(15,2) DEFAULT 0,
  `valorImpostoMunicipal` DECIMAL(15,2) DEFAULT 0,
  `valorImpostoImportado` DECIMAL(15,2) DEFAULT 0,
  `pessoaId` INT DEFAULT 0,
  `nomeRazaoSocial` VARCHAR(255) DEFAULT NULL,
  `cpfCnpj` VARCHAR(20) DEFAULT NULL,
  `cnhIe` VARCHAR(30) DEFAULT NULL,
  `telefone` VARCHAR(30) DEFAULT NULL,
  `pessoaEnderecoId` INT DEFAULT 0,
  `logradouro` VARCHAR(255) DEFAULT NULL,
  `numero` VARCHAR(20) DEFAULT NULL,
  `bairro` VARCHAR(100) DEFAULT NULL,
  `complemento` VARCHAR(255) DEFAULT NULL,
  `referencia` VARCHAR(255) DEFAULT NULL,
  `cidade` VARCHAR(100) DEFAULT NULL,
  `codigoIbge` INT DEFAULT 0,
  `estado` VARCHAR(50) DEFAULT NULL,
  `pais` VARCHAR(60) DEFAULT NULL,
  `codigoIbgePais` INT DEFAULT 0,
  `cep` VARCHAR(10) DEFAULT NULL,
  `observacao` VARCHAR(2000) DEFAULT '',
  `motivoCancelamento` VARCHAR(255) DEFAULT NULL,
  `elevaUsuarioCancelamentoId` INT DEFAULT 0,
  `dataCancelamento` DATE DEFAULT NULL,
  `horaCancelamento` TIME DEFAULT NULL,
  `senhaEntrega` VARCHAR(20) DEFAULT NULL,
  `indPres` TINYINT DEFAULT 0,
  `indIntermed` TINYINT DEFAULT 0,
  `intermediadorMarketplaceId` INT DEFAULT 0,
  `CNPJIntermediador` VARCHAR(20) DEFAULT NULL,
  `identificadorIntermediador` VARCHAR(100) DEFAULT NULL,
  `pessoaTransportadoraId` INT DEFAULT 0,
  `cpfCnpjTransportadora` VARCHAR(20) DEFAULT NULL,
  `nomeRazaoSocialTransportadora` VARCHAR(255) DEFAULT NULL,
  `cidadeTransportadora` VARCHAR(100) DEFAULT NULL,
  `logradouroTransportadora` VARCHAR(255) DEFAULT NULL,
  `estadoTransportadora` VARCHAR(50) DEFAULT NULL,
  `tpAmb` TINYINT DEFAULT 0,
  `dhEmi` VARCHAR(30) DEFAULT NULL,
  `dhSaiEnt` DATETIME DEFAULT NULL,
  PRIMARY KEY (`vendaId`)
);

CREATE TABLE IF NOT EXISTS `vendadfestatus` (
  `vendaUnicoId` VARCHAR(50) DEFAULT NULL,
  `codStatus` VARCHAR(10) DEFAULT NULL,
  `motivoStatus` VARCHAR(255) DEFAULT NULL,
  `dataHora` VARCHAR(30) DEFAULT NULL,
  `protEvento` VARCHAR(50) DEFAULT NULL,
  `tpEvento` VARCHAR(10) DEFAULT NULL,
  `tpEventoDesc` VARCHAR(100) DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS `vendanfce` (
  `vendaNfceId` INT NOT NULL AUTO_INCREMENT,
  `vendaUnicoId` VARCHAR(255) DEFAULT NULL,
  `chNFce` VARCHAR(44) DEFAULT NULL,
  `nNf` INT DEFAULT 0,
  `cnf` INT DEFAULT 0,
  `serie` INT DEFAULT 0,
  `protNfe` VARCHAR(50) DEFAULT NULL,
  `digVal` VARCHAR(50) DEFAULT NULL,
  `tpAmb` TINYINT DEFAULT 0,
  `dhEmi` VARCHAR(30) DEFAULT NULL,
  `dhRec` VARCHAR(30) DEFAULT NULL,
  `codStatus` VARCHAR(10) DEFAULT NULL,
  `motivoStatus` VARCHAR(255) DEFAULT NULL,
  `versaoAplic` VARCHAR(50) DEFAULT NULL,
  `dhRegEvento` VARCHAR(30) DEFAULT NULL,
  `protEvento` VARCHAR(50) DEFAULT NULL,
  `isContigencia` TINYINT DEFAULT 0,
  `dhContigencia` VARCHAR(30) DEFAULT NULL,
  `numSeqEvento` INT DEFAULT 0,
  `dataEnvio` DATE DEFAULT NULL,
  `horaEnvio` TIME DEFAULT NULL,
  `motivoCancelamento` VARCHAR(255) DEFAULT NULL,
  `elevaUsuarioId` INT DEFAULT 0,
  `xml` LONGBLOB DEFAULT NULL,
  PRIMARY KEY (`vendaNfceId`)
);

CREATE TABLE IF NOT EXISTS `vendaproduto` (
  `vendaProdutoId` INT NOT NULL AUTO_INCREMENT,
  `vendaProdutoUUID` BINARY(16) DEFAULT NULL,
  `vendaUnicoId` VARCHAR(50) DEFAULT NULL,
  `numItem` INT DEFAULT 0,
  `produtoId` INT DEFAULT 0,
  `produtoGradeId` INT DEFAULT 0,
  `produtoEstoqueId` INT DEFAULT 0,
  `produto` VARCHAR(255) DEFAULT NULL,
  `unidade` VARCHAR(6) DEFAULT NULL,
  `codBarras` VARCHAR(50) DEFAULT '',
  `quantidade` DECIMAL(15,4) DEFAULT 0,
  `valorUnitario` DECIMAL(15,4) DEFAULT 0,
  `valorUnitarioOriginal` DECIMAL(15,4) DEFAULT 0,
  `valorTotal` DECIMAL(15,2) DEFAULT 0,
  `valorDescontoTotal` DECIMAL(15,2) DEFAULT 0,
  `valorAcrescimoTotal` DECIMAL(15,2) DEFAULT 0,
  `vFrete` DECIMAL(15,2) DEFAULT 0,
  `precoCusto` DECIMAL(15,4) DEFAULT 0,
  `precoVenda` DECIMAL(15,4) DEFAULT 0,
  `precoPromocao` DECIMAL(15,4) DEFAULT 0,
  `descontoMaximo` DECIMAL(10,4) DEFAULT 0,
  `isTipoPrecoOriginal` TINYINT DEFAULT 0,
  `produtoTabelaPrecoId` INT DEFAULT 0,
  `produtoTabelaPrecoEspecialId` INT DEFAULT 0,
  `tabelaPreco` VARCHAR(100) DEFAULT NULL,
  `percentualPreco` DECIMAL(10,4) DEFAULT 0,
  `isTipoTabelaPreco` TINYINT DEFAULT 0,
  `elevaUsuarioVendedorId` INT DEFAULT 0,
  `vendedor` VARCHAR(255) DEFAULT NULL,
  `elevaEmpresaId` INT DEFAULT 0,
  `elevaUsuarioId` INT DEFAULT 0,
  `elevaUsuarioDescontoId` INT DEFAULT 0,
  `isCancelado` TINYINT DEFAULT 0,
  `elevaUsuarioCancelamentoId` INT DEFAULT 0,
  `dataCancelamento` DATE DEFAULT NULL,
  `horaCancelamento` TIME DEFAULT NULL,
  `isControleEstoque` TINYINT DEFAULT 0,
  `valorImpostoFederal` DECIMAL(15,2) DEFAULT 0,
  `valorImpostoEstadual` DECIMAL(15,2) DEFAULT 0,
  `valorImpostoMunicipal` DECIMAL(15,2) DEFAULT 0,
  `valorImpostoImportado` DECIMAL(15,2) DEFAULT 0,
  `impostoFederal` DECIMAL(10,4) DEFAULT 0,
  `impostoEstadual` DECIMAL(10,4) DEFAULT 0,
  `impostoMunicipal` DECIMAL(10,4) DEFAULT 0,
  `impostoImportado` DECIMAL(10,4) DEFAULT 0,
  `vTotTrib` DECIMAL(15,2) DEFAULT 0,
  `cfop` VARCHAR(5) DEFAULT NULL,
  `ncm` VARCHAR(10) DEFAULT NULL,
  `cest` VARCHAR(10) DEFAULT NULL,
  `cstCsosn` VARCHAR(4) DEFAULT NULL,
  `cstOrigem` VARCHAR(2) DEFAULT NULL,
  `cstPis` VARCHAR(3) DEFAULT NULL,
  `pPis` DECIMAL(10,4) DEFAULT 0,
  `vPis` DECIMAL(15,2) DEFAULT 0,
  `vBCPis` DECIMAL(15,2) DEFAULT 0,
  `cstCofins` VARCHAR(3) DEFAULT NULL,
  `pCofins` DECIMAL(10,4) DEFAULT 0,
  `vCofins` DECIMAL(15,2) DEFAULT 0,
  `vBCCofins` DECIMAL(15,2) DEFAULT 0,
  `serial` VARCHAR(100) DEFAULT NULL,
  `produtoSerialId` INT DEFAULT 0,
  `produtoGrupoTributarioId` INT DEFAULT 0,
  `pRedBC` DECIMAL(10,4) DEFAULT 0,
  `pIcms` DECIMAL(10,4) DEFAULT 0,
  `vBc` DECIMAL(15,2) DEFAULT 0,
  `vICMSOp` DECIMAL(15,2) DEFAULT 0,
  `valorPartida` DECIMAL(15,2) DEFAULT 0,
  PRIMARY KEY (`vendaProdutoId`)
);

CREATE TABLE IF NOT EXISTS `vendaprodutokit` (
  `vendaprodutokitId` INT NOT NULL AUTO_INCREMENT,
  `vendaUnicoId` VARCHAR(50) DEFAULT NULL,
  `numItem` INT DEFAULT 0,
  `produtoId` INT DEFAULT 0,
  `produtoGradeId` INT DEFAULT 0,
  `quantidade` DECIMAL(15,4) DEFAULT 0,
  `valorUnitario` DECIMAL(15,4) DEFAULT 0,
  `valorTotal` DECIMAL(15,2) DEFAULT 0,
  `isControleEstoque` TINYINT DEFAULT 0,
  `isOrcamento` TINYINT DEFAULT 0,
  `produtoEstoqueId` INT DEFAULT 0,
  `elevaEmpresaId` INT DEFAULT 0,
  `elevaUsuarioId` INT DEFAULT 0,
  `isCancelado` TINYINT DEFAULT 0,
  `precoCusto` DECIMAL(15,4) DEFAULT 0,
  `precoVenda` DECIMAL(15,4) DEFAULT 0,
  PRIMARY KEY (`vendaprodutokitId`)
);

CREATE TABLE IF NOT EXISTS `vendarecebimento` (
  `vendaRecebimentoId` INT NOT NULL AUTO_INCREMENT,
  `vendaRecebimentoUUID` BINARY(16) DEFAULT NULL,
  `vendaUnicoId` VARCHAR(50) DEFAULT NULL,
  `valorRecebido` DECIMAL(15,2) DEFAULT 0,
  `valorRecebimento` DECIMAL(15,2) DEFAULT 0,
  `formaRecebimentoId` INT DEFAULT 0,
  `prazoRecebimentoId` INT DEFAULT 0,
  `caixaAberturaUnicoId` VARCHAR(50) DEFAULT NULL,
  `numIndice` INT DEFAULT 0,
  `isTipo` TINYINT DEFAULT 0,
  `isCancelado` TINYINT DEFAULT 0,
  `numeroTransacao` VARCHAR(100) DEFAULT NULL,
  `codBandeira` VARCHAR(10) DEFAULT NULL,
  `cnpjCredenciadora` VARCHAR(20) DEFAULT NULL,
  `codNF` VARCHAR(5) DEFAULT NULL,
  `binCartao` VARCHAR(10) DEFAULT NULL,
  `ultimosDigitosCartao` VARCHAR(10) DEFAULT NULL,
  PRIMARY KEY (`vendaRecebimentoId`)
);
