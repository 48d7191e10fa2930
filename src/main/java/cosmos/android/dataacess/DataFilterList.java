package cosmos.android.dataacess;

import cosmos.android.CosmosUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class DataFilterList  {
	private ArrayList<DataFilter> filters = new ArrayList<DataFilter>();
	
	public void add(DataFilter filter){
		this.filters.add(filter);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DataFilterList){

			DataFilterList list2 = (DataFilterList) obj;
			boolean result= true;
			int k = this.filters.size();
			if (k != list2.filters.size()) {
				return false;
			}
			for (int i = 0; i < k && result; i++) {
				result = this.filters.get(i).equals(list2.filters.get(i));
			}
			
			return result;
		} 
		return false;
	}

	public void setRealName(String oldName, String newName) {
		// Para cada filtro da lista 
		for (DataFilter filter : filters) {
			// se for plano será substituido a string antiga por nova através de um replaceAll
			if (filter.isPlain()) {
				// o nome deve ser uma palavra inteira e não pode vir precedido por ponto
				String expressao ="(?<!\\.)(\\b" + oldName + "\\b)";
				String resultExpression = (filter.getRealPlainFilter() + " ").replaceAll(expressao, newName);				

				filter.setRealPlainFilter(resultExpression);
			}
			// de outra forma será a string antiga por nova lida do objeto de filtro
			else {
				if (filter.getField().equalsIgnoreCase(oldName)) {
					filter.setRealFieldName(newName);
				}	
			}
		
		}
	}
	

	public String getSQLFilter() {
		return getSQLFilter(true);
	}
	
	public String getSQLFilter(boolean pinParenteses) {
		String fil = "";
		StringBuffer resultFilter = new StringBuffer("");
		DataFilter filter;
		
		Iterator<DataFilter> iterator = filters.iterator();
		
		while (iterator.hasNext()) {
			filter = iterator.next();
			if (filter.isPlain() || filter.getValue()!= null) {
				if (!resultFilter.toString().equals(""))
					resultFilter.append(" AND ");
				if (pinParenteses)
					resultFilter.append("(");
								
				if (filter.isPlain()) 
					resultFilter.append(filter.getRealPlainFilter());
				else {
					fil = filter.getValue();
					String operator = filter.getOperator().equals("")? "LIKE" : filter.getOperator(); 
					if (operator.equalsIgnoreCase("LIKE"))
						fil = fil.replace("*", "%").replace("?", "_");

					
					// Operador customizado entre aspas duplas no primeiro e no último caractere,
					// com [FieldName], [FilterValue] e [QuotedFilterValue] substituídos
					if (filter.getOperator().startsWith("\"")) {
						operator = operator.substring(1,operator.length()-1);
						operator=operator.replace("[FieldName]", filter.getRealFieldName());				
						operator=operator.replace("[FilterValue]", fil);
						operator=operator.replace("[QuotedFilterValue]", CosmosUtils.quotedStr(fil));			
						operator=operator.replace("*","%");				
						resultFilter.append(operator);						
					} else {
						resultFilter.append( filter.getRealFieldName() ).append(" ")
							.append(operator).append(" ").append(CosmosUtils.quotedStr(fil));
					}
				}
				if (pinParenteses)
					resultFilter.append(")");
			}	
		}
		return resultFilter.toString();
	}
}
