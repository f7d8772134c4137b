/*
 * Wraps two Scope queries that fill a shared byte buffer, and decodes that buffer into nested
 * record objects. Each public method calls Scope first. A nonzero return is copied into the
 * record's count field and returned unparsed. Otherwise the fixed-width binary layout is read in
 * order from offset 0. Any exception during reading stops parsing and leaves a partly filled
 * record.
 */
package com.itautec.scope;

import java.io.ByteArrayInputStream;


public class StRecCel {
	
	/**
	 * Reused by every call: Scope writes into its bArray, and the parsers then read it from the
	 * start.
	 */
	private Buffer buffItautec = new Buffer();
	private Scope clScope;
	/**
	 * Values passed as tipo; only REC_CEL_VALORES_MODELO_3 changes parsing, by adding the range
	 * table.
	 */
	public static final byte REC_CEL_VALORES_MODELO_1 = 0x01;
	public static final byte REC_CEL_VALORES_MODELO_2 = 0x02;
	public static final byte REC_CEL_VALORES_MODELO_3 = 0x03;
	public static final byte REC_CEL_OPERADORAS_MODELO_1 = 0x01;			
	public static final byte REC_CEL_OPERADORAS_MODELO_2 = 0x02;			
	
	public StRecCel(Scope clScope)
	{
		this.clScope = clScope;
	}
														
	/**
	 * Consumes exactly tamanho bytes and keeps each nonzero byte as a char, so zero padding
	 * anywhere in the field is dropped rather than ending it; e.g. a 21-byte name "ABC" followed
	 * by 18 zeros yields "ABC" and advances the stream 21 bytes.
	 */
	private String CopiarByteParaString(ByteArrayInputStream arrayByte, int tamanho)
	{		
	  StringBuffer sbDados = new StringBuffer();
	  int ch=0;
	  for(int i=0;i<tamanho;i++) {
      		 ch = arrayByte.read();
      		 if (ch != 0)
      	         sbDados.append( (char) ch );
  		}
	  return sbDados.toString();				
	}
  	
	public stREC_CEL_OPERADORAS recuperaOperadorasRecCel(byte tipo)
	{
		int     intQtTotal = 0;
    	StringBuffer sbDados = new StringBuffer();		
		stREC_CEL_OPERADORAS registro = new stREC_CEL_OPERADORAS();
    	
    	// A nonzero result is passed back in NumOperCel with OperCel left null; only zero leads to
    	// parsing.
    	intQtTotal	= clScope.recuperaOperadorasRecCel(tipo, buffItautec);
    	if( intQtTotal != 0 ) {
			registro.NumOperCel = intQtTotal;
    		return registro;
    	}
    	
		ByteArrayInputStream arrayByte = new ByteArrayInputStream( buffItautec.bArray );
	    
    	int ch=0;
		try {
	        // The count is two bytes, high byte first: 0x01,0x02 gives 258.
	        ch = arrayByte.read();
	        registro.NumOperCel = (ch << 0x08);
	        ch = arrayByte.read();
	        registro.NumOperCel = registro.NumOperCel | ch;

	        registro.OperCel = new stREC_CEL_ID_OPERADORA[registro.NumOperCel]; 
	        
	        // Each operator entry is 22 bytes: one code byte, then a 21-byte name field.
	        for( int i=0; i < registro.NumOperCel; i++) {
	        	registro.OperCel[i] = new stREC_CEL_ID_OPERADORA();
	        	registro.OperCel[i].CodOperCel = arrayByte.read();
	        	registro.OperCel[i].NomeOperCel = CopiarByteParaString(arrayByte, 21);
	        }
		} catch(Exception e) {}
        
		return registro;
	}


	public stREC_CEL_VALORES recuperaValoresRecCel(byte tipo)
	{
		StringBuffer sbDados = new StringBuffer();		
		stREC_CEL_VALORES registro = new stREC_CEL_VALORES();		
		// A nonzero result is returned in Totvalor with the tables left null; only zero leads to
		// parsing.
		int intQtTotal	= clScope.recuperaValoresRecCel(tipo, buffItautec);
    	if( intQtTotal != 0 ) {
    		registro.Totvalor = intQtTotal;
    		return registro;
    	}
		    
		ByteArrayInputStream arrayByte = new ByteArrayInputStream( buffItautec.bArray );		
    	int ch=0;
    	
		try {
	        // Header: one type byte read as a char, two 12-byte amount fields, then a one-byte
	        // entry count.
	        ch = arrayByte.read();
	        registro.TipoValor = (char) ch;
	        registro.ValorMinimo = CopiarByteParaString(arrayByte, 12);
	        registro.ValorMaximo = CopiarByteParaString(arrayByte, 12);
	        ch = arrayByte.read();
	        registro.Totvalor = ch;
	        
          registro.TabValores = new stREC_CEL_VALOR[registro.Totvalor]; 
          // Each entry is three 12-byte fields, 36 bytes in all.
          for(int i=0; i < registro.TabValores.length; i++) {
              registro.TabValores[i] = new stREC_CEL_VALOR();
              registro.TabValores[i].Valor = CopiarByteParaString(arrayByte, 12);
						  registro.TabValores[i].Bonus = CopiarByteParaString(arrayByte, 12);
						  registro.TabValores[i].Custo = CopiarByteParaString(arrayByte, 12);
          }  

          // The value table takes a fixed 360 bytes (ten 36-byte slots), so unused slots are
          // skipped; with Totvalor 4, 144 bytes are read and 216 skipped before the 41-byte
          // message.
          arrayByte.skip(360-(registro.Totvalor*36));
	        registro.MsgPromocional = CopiarByteParaString(arrayByte, 41);		        
			    
          // Only model 3 carries a trailing range table: a one-byte count, then 24 bytes per
          // range.
          if( tipo == REC_CEL_VALORES_MODELO_3 ) {
              ch = arrayByte.read();
              registro.TotFaixaValores = ch;
              
            registro.TabFaixaValores = new stREC_CEL_FAIXA_VALORES[registro.TotFaixaValores]; 
            for(int j=0; j < registro.TabFaixaValores.length; j++) {
                registro.TabFaixaValores[j] = new stREC_CEL_FAIXA_VALORES();
                registro.TabFaixaValores[j].ValorMin = CopiarByteParaString(arrayByte, 12);
                registro.TabFaixaValores[j].ValorMax = CopiarByteParaString(arrayByte, 12);
            }
          }
		} catch(Exception e) {}
        
		return registro;		
	}
	
	/**
	 * Non-static inner classes, so instances are created only through an StRecCel instance, as the
	 * parsers do.
	 */
	public class stREC_CEL_VALOR 
	{
		public String Valor;
		public String Bonus;
		public String Custo;
	}
	
	public class stREC_CEL_ID_OPERADORA 
	{
		public int CodOperCel;
		public String NomeOperCel;
	}
	
	public class stREC_CEL_FAIXA_VALORES 
	{
		public String ValorMin;
		public String ValorMax;
	}
	
	public class stREC_CEL_VALORES 
	{
		public char TipoValor;
		public int Totvalor;
		public int TotFaixaValores;
		public String ValorMinimo;
		public String ValorMaximo;
		public String MsgPromocional;
        public stREC_CEL_VALOR[] TabValores;
        public stREC_CEL_FAIXA_VALORES[] TabFaixaValores;
	}
	
	/**
	 * NumOperCel holds either the parsed count or the nonzero Scope result.
	 */
	public class stREC_CEL_OPERADORAS 
	{
		public int NumOperCel;
		public stREC_CEL_ID_OPERADORA[] OperCel;
	}
	
}
