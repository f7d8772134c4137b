-- Test data for the local database `pdv` (db/pdv.sql): the rows the jobs run on.
-- Loaded by DadosTeste.carregar() (src/test/java/.../dao/DadosTeste.java); by hand:
--   mariadb -h127.0.0.1 -P33306 -udb_usuario -pDB_PASSWORD_PLACEHOLDER pdv < src/test/resources/dados-teste.sql
-- Re-running replaces these rows. Company 1 (veloId 1 -> back-office database base_1), PDV 1, operator "operador" / "1234".
-- The PDV row does NOT pass the activation check: no enderecoMac, no tokenPdv, no dataValidacao, isAtivo 0.
-- SEFAZ stand-in: https://127.0.0.1:8443 ; maker's API stand-in: http://127.0.0.1:8089/

-- State (SP) with every SEFAZ URL on this machine, production and homologation alike
DELETE FROM estado WHERE estadoId = 35;
INSERT INTO estado (estadoId, codigoIbgeEstado, sigla, estado, tempoCancelamentoNfce, tempoCancelamentoNfe, isHorarioVerao, fuso,
    servidorNfce, servidorNfceHomologacao, servidorNfceCancelar, servidorNfceCancelarHomologacao,
    servidorNfe, servidorNfeHomologacao, servidorNfeCancelar, servidorNfeCancelarHomologacao,
    servidorNfceQrCode, servidorNfceHomologacaoQrCode,
    servidorNfeConsultarPorChave, servidorNfceConsultarPorChave, servidorNfeConsultarHomologacaoPorChave, servidorNfceConsultarHomologacaoPorChave,
    servidorNfeInutilizacao, servidorNfceInutilizacao, servidorNfeInutilizacaoHomologacao, servidorNfceInutilizacaoHomologacao,
    nfceRetAutorizacao, nfceRetAutorizacaoHomologacao, nfceConsultaProtocolo, nfceConsultaProtocoloHomologacao,
    nfeConsultaProtocolo, nfeConsultaProtocoloHomologacao)
VALUES (35, 35, 'SP', 'São Paulo', 30, 1440, 0, -3,
    'https://127.0.0.1:8443/ws/NFeAutorizacao4.asmx', 'https://127.0.0.1:8443/ws/NFeAutorizacao4.asmx',
    'https://127.0.0.1:8443/ws/NFeRecepcaoEvento4.asmx', 'https://127.0.0.1:8443/ws/NFeRecepcaoEvento4.asmx',
    'https://127.0.0.1:8443/ws/NFeAutorizacao4.asmx', 'https://127.0.0.1:8443/ws/NFeAutorizacao4.asmx',
    'https://127.0.0.1:8443/ws/NFeRecepcaoEvento4.asmx', 'https://127.0.0.1:8443/ws/NFeRecepcaoEvento4.asmx',
    'https://127.0.0.1:8443/qrcode', 'https://127.0.0.1:8443/qrcode',
    'https://127.0.0.1:8443/consulta', 'https://127.0.0.1:8443/consulta', 'https://127.0.0.1:8443/consulta', 'https://127.0.0.1:8443/consulta',
    'https://127.0.0.1:8443/ws/NFeInutilizacao4.asmx', 'https://127.0.0.1:8443/ws/NFeInutilizacao4.asmx',
    'https://127.0.0.1:8443/ws/NFeInutilizacao4.asmx', 'https://127.0.0.1:8443/ws/NFeInutilizacao4.asmx',
    'https://127.0.0.1:8443/ws/NFeRetAutorizacao4.asmx', 'https://127.0.0.1:8443/ws/NFeRetAutorizacao4.asmx',
    'https://127.0.0.1:8443/ws/NFeConsultaProtocolo4.asmx', 'https://127.0.0.1:8443/ws/NFeConsultaProtocolo4.asmx',
    'https://127.0.0.1:8443/ws/NFeConsultaProtocolo4.asmx', 'https://127.0.0.1:8443/ws/NFeConsultaProtocolo4.asmx');

-- Company 1 (Simples Nacional) and its NFC-e CSC (parameters 40 = token, 41 = token id)
DELETE FROM elevaempresa WHERE elevaEmpresaId = 1;
INSERT INTO elevaempresa (elevaEmpresaId, razaoSocial, nomeFantasia, cnpj, ie, im, veloId, estadoId, tipoEnquadramento,
    codMunicipio, numPdv, logradouro, numero, bairro, municipio, uf, cep)
VALUES (1, 'Mercado Teste Ltda', 'Mercado Teste', '11222333000181', '110042490114', '', 1, 35, 1,
    '3550308', 1, 'Rua do Teste', '100', 'Centro', 'São Paulo', 'SP', '01001000');
DELETE FROM elevaparametroempresa WHERE elevaEmpresaId = 1 AND elevaParametroId IN (40, 41);
INSERT INTO elevaparametroempresa (elevaParametroId, elevaEmpresaId, valor) VALUES
    (40, 1, '0123456789ABCDEF0123456789ABCDEF0123'),
    (41, 1, '000001');

-- PDV 1: not activated (see the header)
DELETE FROM elevapdv WHERE elevaPdvId = 1;
INSERT INTO elevapdv (elevaPdvId, isAtivo, dataValidacao, enderecoMac, tokenPdv, numeroPdv, descricaoPdv, impressora, isPreview, elevaEmpresaId)
VALUES (1, 0, NULL, NULL, NULL, 1, 'PDV 01', '', 1, 1);

-- Fiscal series 1 of PDV 1
DELETE FROM elevanumeronfcenfe WHERE elevaEmpresaId = 1 AND serie = 1;
INSERT INTO elevanumeronfcenfe (serie, elevaEmpresaId, elevaPdvId, isAtivo, numeroNfce, numeroNfe) VALUES (1, 1, 1, 1, 0, 0);

-- Operator 1 (group 1 = Administrador), password 1234 stored as MD5, as UsuarioDAO.login checks it
DELETE FROM elevausuario WHERE elevaUsuarioId = 1;
INSERT INTO elevausuario (elevaUsuarioId, usuario, nomeUsuario, emailUsuario, senha, isAtivo, isAcessoSistema, cadastroCaixaId,
    elevaGrupoAcessoId, arrEmpresas, cartaoAutorizacao)
VALUES (1, 'operador', 'Operador Teste', 'operador@teste.local', MD5('1234'), 1, 1, 1, 1, '1', NULL);
DELETE FROM elevausuarioempresa WHERE elevaUsuarioId = 1;
INSERT INTO elevausuarioempresa (elevaUsuarioId, elevaEmpresaId) VALUES (1, 1);
-- permissions: 1 cancel item, 2 discount %, 3 surcharge %, 4 cancel sale, 7 receivables
DELETE FROM elevausuariopermissaoempresa WHERE elevaUsuarioId = 1;
INSERT INTO elevausuariopermissaoempresa (elevaUsuarioId, elevaEmpresaId, elevaUsuarioPermissaoId, valor) VALUES
    (1, 1, 1, '1'), (1, 1, 2, '10'), (1, 1, 3, '10'), (1, 1, 4, '1'), (1, 1, 7, '1');

-- Payment forms (NFC-e tPag 01 cash, 03 credit, 04 debit, 17 PIX, 05 store credit) with the single term 1 = A vista;
-- 8 is the customer/exchange credit form the payment dialog uses by its id (Recebimento: the customer's credit, exchange credits, cashback);
-- 1 to 4 also pay instalments (isQuitarParcela: the forms offered when paying instalments)
DELETE FROM formarecebimento WHERE formaRecebimentoId IN (1, 2, 3, 4, 8);
INSERT INTO formarecebimento (formaRecebimentoId, formaRecebimento, codigoNfe, tipoCartao, isTEF, isPIX, isRecebimento, tBand,
    isQuitarParcela) VALUES
    (1, 'Dinheiro', '01', 0, 0, 0, 1, NULL, 1),
    (2, 'Cartão de Crédito', '03', 1, 1, 0, 1, '99', 1),
    (3, 'Cartão de Débito', '04', 2, 1, 0, 1, '99', 1),
    (4, 'PIX', '17', 0, 0, 1, 1, NULL, 1),
    (8, 'Crédito', '05', 0, 0, 0, 1, NULL, 0);
DELETE FROM prazorecebimento WHERE prazoRecebimentoId = 1;
INSERT INTO prazorecebimento (prazoRecebimentoId, prazo, isPrimeiraProgramada, prazoPrimeira, numParcelas, isAtivo) VALUES (1, 'A vista', 0, 0, 1, 1);
DELETE FROM formaprazorecebimento WHERE formaRecebimentoId IN (1, 2, 3, 4, 8);
INSERT INTO formaprazorecebimento (formaRecebimentoId, prazoRecebimentoId, taxaOperacao) VALUES (1, 1, 0), (2, 1, 0), (3, 1, 0), (4, 1, 0), (8, 1, 0);

-- Products with barcodes (valid EAN-13), prices, stock (company and store 1) and fiscal data (CSOSN 102, CFOP 5102)
DELETE FROM produto WHERE produtoId IN (1, 2, 3);
INSERT INTO produto (produtoId, produto, produtoGrupoId, grupo, produtoMarcaId, marca, unidade, codBarras, referencia, ncm, cest,
    casaDecimal, isGrade, isControleEstoque, tipoProduto, isAtivo) VALUES
    (1, 'ARROZ TIPO 1 5KG', 1, 'MERCEARIA', 1, 'TESTE', 'UN', '7891000000014', 'ARZ5', '10063021', NULL, 0, 0, 1, 0, 1),
    (2, 'FEIJAO CARIOCA 1KG', 1, 'MERCEARIA', 1, 'TESTE', 'UN', '7891000000021', 'FJC1', '07133399', NULL, 0, 0, 1, 0, 1),
    (3, 'REFRIGERANTE COLA 2L', 2, 'BEBIDAS', 1, 'TESTE', 'UN', '7891000000038', 'REF2', '22021000', '0300700', 0, 0, 1, 0, 1);
DELETE FROM produtobarras WHERE produtoId IN (1, 2, 3);
INSERT INTO produtobarras (produtoId, codBarras, multiplicador) VALUES
    (1, '7891000000014', 1), (2, '7891000000021', 1), (3, '7891000000038', 1);
DELETE FROM produtoempresa WHERE produtoId IN (1, 2, 3) AND elevaEmpresaId = 1;
INSERT INTO produtoempresa (produtoId, elevaEmpresaId, isAtivo, precoCusto, precoVenda, quantidade,
    impostoFederal, impostoEstadual, impostoMunicipal, impostoImportado,
    cstCsosnNfce, cstOrigem, cfopNfce, cstPis, pPist, cstCofins, pCofins, aliquotaIcmsNfce, descontoMaximo) VALUES
    (1, 1, 1, 18.00, 27.90, 100, 4.2000, 12.0000, 0, 0, '102', '0', '5102', '49', 0, '49', 0, 0, 10),
    (2, 1, 1, 5.50, 8.49, 100, 4.2000, 12.0000, 0, 0, '102', '0', '5102', '49', 0, '49', 0, 0, 10),
    (3, 1, 1, 6.00, 9.99, 50, 13.4500, 18.0000, 0, 0, '102', '0', '5102', '49', 0, '49', 0, 0, 10);
DELETE FROM produtoestoqueqtd WHERE produtoId IN (1, 2, 3);
INSERT INTO produtoestoqueqtd (produtoId, produtoGradeId, produtoEstoqueId, quantidade) VALUES (1, 0, 1, 100), (2, 0, 1, 100), (3, 0, 1, 50);

-- Customer
DELETE FROM pessoa WHERE pessoaId = 1;
INSERT INTO pessoa (pessoaId, nomeRazaoSocial, apelidoFantasia, isTipo, cpfCnpj, email, telefone, dataCadastro, elevaEmpresaId, isCliente,
    isIsentoIe, limiteCredito, logradouro, numero, bairro, cidade, codigoIbge, estado, cep, pais, codigoIbgePais)
VALUES (1, 'Cliente Teste', 'Cliente Teste', 1, '52998224725', 'cliente@teste.local', '11999990000', CURDATE(), 1, 1,
    0, 500.00, 'Rua do Cliente', '10', 'Centro', 'São Paulo', 3550308, 'SP', '01001000', 'Brasil', 1058);
